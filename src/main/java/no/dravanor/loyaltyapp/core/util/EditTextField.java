/*
 * Adapts an EditText to the FormField contract. Getting and setting text go straight to the
 * widget, and applyError shows or clears the widget's error message with a custom icon. bindView
 * casts its argument, so a view that is not an EditText throws ClassCastException.
 */
package no.dravanor.loyaltyapp.core.util;

import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;

import no.dravanor.loyaltyapp.core.R;

/**
 * FormField backed by an EditText. A view must be bound, through the constructor or bindView,
 * before setText, getText or applyError is called.
 */
public final class EditTextField extends FormField {
    private EditText editText;

    public EditTextField() {
    }

    public EditTextField(EditText editText) {
        super();
        bindView(editText);
    }

    @Override
    public View getView() {
        return editText;
    }

    @Override
    public void bindView(View view) {
        editText = (EditText) view;
    }

    @Override
    public void setText(String text) {
        editText.setText(text);
    }

    @Override
    protected void applyError(String error) {
        // setError with a drawable needs bounds already set on that icon, so the bounds are given
        // the icon's intrinsic size first.
        if(error != null) {
            Resources res = editText.getContext().getResources();
            Drawable drawable = res.getDrawable(R.drawable.ic_indicator_input_error);
            int width = drawable.getIntrinsicWidth();
            int height = drawable.getIntrinsicHeight();
            drawable.setBounds(new Rect(0, 0, width, height));
            editText.setError(error, drawable);
        } else {
            // Null clears both the message and the icon.
            editText.setError(null);
        }
    }

    @Override
    public String getText() {
        return editText.getText().toString();
    }
}
