package no.dravanor.loyaltyapp.core.util;

import android.view.View;

public final class BirthdayField$1 implements View.OnClickListener {
    final BirthdayField birthdayField;

    public BirthdayField$1(BirthdayField birthdayField) {
        this.birthdayField = birthdayField;
    }

    @Override
    public final void onClick(View view) {
        BirthdayField field = birthdayField;
        // The picker opens on the current date, capped at the legal-age date. The tag "birthday"
        // must match the check in onDateSelected.
        field.dialog = DatePickerFragment.newInstance("birthday", field.date, BirthdayField.defaultBirthDate());
        // The listener is set before show so the selection reaches this field.
        field.dialog.listener = field;
        field.dialog.show(field.fragmentManager, "fragment.date_picker");
    }
}
