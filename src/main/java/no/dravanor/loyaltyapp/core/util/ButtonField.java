package no.dravanor.loyaltyapp.core.util;

import android.view.View;
import android.widget.Button;

/**
 * FormField over a plain Button. validate and applyError do nothing, so the field's validity stays
 * whatever FormField holds.
 */
public final class ButtonField extends FormField {
    private Button button;

    @Override
    public final View getView() {
        return button;
    }

    @Override
    public final void bindView(View view) {
        button = (Button) view;
    }

    @Override
    public final void setText(String text) {
        button.setText(text);
    }

    @Override
    protected final void applyError(String error) {

    }

    @Override
    public final void validate() {
        // No-op
    }

    @Override
    public final String getText() {
        return button.getText().toString();
    }
}
