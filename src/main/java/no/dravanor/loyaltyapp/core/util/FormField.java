package no.dravanor.loyaltyapp.core.util;

import no.dravanor.loyaltyapp.core.util.validation.StringValidator;
import android.text.TextUtils;
import android.view.View;

/**
 * An abstract class for a field in a form. Every type of form field should inherit this class.
 */
public abstract class FormField {

    /**
     * Validation that will be run when validate() is called.
     */
    public StringValidator validator;

    public String errorMessage;

    boolean valid = true;

    public boolean required = false;

    /**
     * Validates the field's content and marks the field as invalid if validation fails.
     */
    public void validate() {
        // Reset on every call. A valid result does not remove an earlier message; clear() does
        // that.
        valid = true;

        boolean empty = TextUtils.isEmpty(getText());

        // Required with a validator means non-empty and accepted. Required alone means non-empty.
        // Optional with a validator accepts empty or accepted text. With neither, the field is
        // always valid.
        if (required && validator != null) {
            valid = !empty && validator.isValid(getText());
        } else if (required) {
            valid = !empty;
        } else if (validator != null) {
            valid = empty || validator.isValid(getText());
        }

        if (!valid) {
            markInvalid();
        }
    }

    /**
     * Field's content.
     *
     * @return The view's content.
     */
    public abstract String getText();

    /**
     * Set field's content.
     *
     * @param text The text to set.
     */
    public abstract void setText(String text);

    /**
     * Returns field's view.
     *
     * @return The field's view.
     */
    public abstract View getView();

    /**
     * Mark field as invalid.
     */
    public final void markInvalid() {
        valid = false;
        applyError(errorMessage);
    }

    /**
     * Applies the given message to the field; null clears it.
     *
     * @param text The message, or null.
     */
    protected abstract void applyError(String text);

    /**
     * Hides the field if it is not empty.
     */
    public final void hide() {
        // Hides the parent, not the field itself, and only when the field has content; the parent
        // must be a View.
        if (!TextUtils.isEmpty(getText())) {
            ((View)getView().getParent()).setVisibility(View.GONE);
        }
    }

    /**
     * Clears the message applied to the field.
     */
    public final void clear() {
        applyError(null);
    }

    public abstract void bindView(View fieldView);
}
