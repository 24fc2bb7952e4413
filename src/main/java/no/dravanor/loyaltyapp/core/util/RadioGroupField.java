/*
 * Adapts a RadioGroup to the FormField string interface by using the checked button's view id,
 * written in decimal, as the field's text.
 */
package no.dravanor.loyaltyapp.core.util;

import android.view.View;
import android.widget.RadioGroup;

public final class RadioGroupField extends FormField {
    private RadioGroup radioGroup;

    @Override
    public final View getView() {
        return radioGroup;
    }

    @Override
    public final void bindView(View view) {
        radioGroup = (RadioGroup) view;
    }

    @Override
    public final void setText(String value) {
        // Expects an id string such as getText returns; a non-numeric value makes parseInt throw,
        // and bindView must have run first.
        radioGroup.check(Integer.parseInt(value));
    }

    @Override
    protected final void applyError(String error) {}

    @Override
    public final String getText() {
        int checkedId = radioGroup.getCheckedRadioButtonId();

        // NO_ID means nothing is checked, which is reported as null.
        return checkedId == View.NO_ID ? null : String.valueOf(checkedId);
    }
}
