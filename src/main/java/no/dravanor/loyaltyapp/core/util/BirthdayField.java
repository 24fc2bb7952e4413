/*
 * Drives a button that shows and edits a birth date through a DatePickerFragment. The field starts
 * at the date legalAge years before now. showPicker opens the dialog on the current date, with
 * that same legal-age date as the maximum. The picker's callback goes through onDateSelected to
 * setDate, which stores the date and refreshes the button label.
 */
package no.dravanor.loyaltyapp.core.util;

import android.app.FragmentManager;
import android.widget.Button;

import java.util.Calendar;
import java.util.Date;

import no.dravanor.loyaltyapp.core.AppConfig;
import no.dravanor.loyaltyapp.core.R;

public final class BirthdayField implements DatePickerFragment.DateSelectionListener {
    public FragmentManager fragmentManager;
    public DatePickerFragment dialog;
    public Button button;
    public Date date;

    public BirthdayField(FragmentManager fragmentManager, Button button) {
        this.fragmentManager = fragmentManager;
        this.button = button;
        // The button text is not set here, so updateButtonText must be called for the default date
        // to appear.
        date = defaultBirthDate();
    }

    static Date defaultBirthDate() {
        Calendar calendar = Calendar.getInstance();
        // With legalAge 18, this gives the same calendar day 18 years earlier, at the current time
        // of day.
        calendar.add(Calendar.YEAR, -AppConfig.legalAge);
        return calendar.getTime();
    }

    public final void updateButtonText() {
        String defaultTitle = button.getContext().getString(R.string.prompt_birthday);
        String text = defaultTitle + ": " + AppConfig.dateFormat.format(date);
        button.setText(text);
    }

    /**
     * Opens the picker on the current date, capped at the legal-age date. The tag "birthday"
     * must match the check in onDateSelected.
     */
    public final void showPicker() {
        dialog = DatePickerFragment.newInstance("birthday", date, defaultBirthDate());
        dialog.listener = this;
        dialog.show(fragmentManager, "fragment.date_picker");
    }

    @Override
    public final void onDateSelected(Calendar date, String tag) {
        // The reference is dropped on any selection, before the tag is checked.
        dialog = null;
        if("birthday".equals(tag)) {
            setDate(date.getTime());
        }
    }

    public final void setDate(Date date) {
        // A null date is ignored, which keeps the previous date and label.
        if(date != null) {
            this.date = date;
            updateButtonText();
        }
    }
}
