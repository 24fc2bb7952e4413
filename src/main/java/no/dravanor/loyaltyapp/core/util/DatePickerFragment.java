/*
 * Shows a date picker dialog and reports the chosen date to a listener, together with a tag chosen
 * by the caller. newInstance packs the tag, the initial date and an optional maximum date into the
 * fragment arguments, storing the dates as yyyy-MM-dd strings. onCreateDialog parses those strings
 * back to set the start date and the maximum. onDateSet then passes a Calendar and the tag to
 * listener. The listener is a plain field rather than an argument, so the caller must set it after
 * newInstance, and it is not restored when the system recreates the fragment.
 */
package no.dravanor.loyaltyapp.core.util;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.NumberPicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import no.dravanor.loyaltyapp.core.R;

public final class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
    /**
     * Date-only pattern, so the time of day is lost when dates pass through the arguments.
     */
    public static final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

    public interface DateSelectionListener {
        void onDateSelected(Calendar date, String tag);
    }

    public DateSelectionListener listener;

    /**
     * When parsing fails, the error is printed and the current date is returned instead.
     */
    private static Calendar parseDate(String dateString) {
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(format.parse(dateString));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return calendar;
    }

    public static DatePickerFragment newInstance(String fieldName, Date fieldValue, Date maxValue) {
        DatePickerFragment fragment = new DatePickerFragment();

        Bundle fragmentArgs = new Bundle();
        fragmentArgs.putString(Params.FIELD_NAME, fieldName);
        // A null value leaves its key out, so onCreateDialog falls back to today and sets no
        // maximum.
        if(fieldValue != null) {
            fragmentArgs.putString(Params.FIELD_VALUE, format.format(fieldValue));
        }
        if(maxValue != null) {
            fragmentArgs.putString(Params.FIELD_MAX_VALUE, format.format(maxValue));
        }
        fragment.setArguments(fragmentArgs);

        return fragment;
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use existing date or fallback to current date.
        final Calendar calendar = Calendar.getInstance();
        String fieldValue = getArguments().getString(Params.FIELD_VALUE);
        if(fieldValue != null) {
            calendar.setTime(parseDate(fieldValue).getTime());
        }

        final int year = calendar.get(Calendar.YEAR);
        final int month = calendar.get(Calendar.MONTH);
        final int day = calendar.get(Calendar.DAY_OF_MONTH);

        // Calendar.MONTH is zero-based, as DatePickerDialog expects, so the month passes through
        // unchanged.
        final DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), this, year, month, day);

        String doneLabel = getString(R.string.done);
        // The dialog itself is the click listener for the relabelled positive button, so pressing
        // it still runs DatePickerDialog's own handling and reaches onDateSet.
        datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, doneLabel, datePickerDialog);
        // Styling waits for onShow because the decor view and its pickers exist only once the
        // dialog is shown.
        datePickerDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // Tint top divider color
                ViewStyler.tintDialogDivider(datePickerDialog);

                // Tint all picker dividers
                View decorView = datePickerDialog.getWindow().getDecorView();

                String[] datepickerIds = {"day", "month", "year"};
                for(String idLabel : datepickerIds) {
                    // Looks up the framework's internal id for each of the three NumberPickers by
                    // name.
                    int viewId = Resources.getSystem().getIdentifier(idLabel, "id", "android");
                    ViewStyler.tintNumberPicker((NumberPicker) decorView.findViewById(viewId));
                }
            }
        });

        String fieldMaxValue = getArguments().getString(Params.FIELD_MAX_VALUE);
        if(fieldMaxValue != null) {
            // calendar is reused only after its year, month and day were read, so overwriting it
            // here does not move the start date.
            calendar.setTime(parseDate(fieldMaxValue).getTime());
            datePickerDialog.getDatePicker().setMaxDate(calendar.getTimeInMillis());
        }
        return datePickerDialog;
    }

    @Override
    public final void onDateSet(DatePicker view, int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        // The time is set to 00:00:00, while milliseconds keep whatever getInstance gave.
        calendar.set(year, month, day, 0, 0, 0);
        if(listener != null) {
            // The tag comes from the arguments, for example "birthday" from BirthdayField.
            listener.onDateSelected(calendar, getArguments().getString(Params.FIELD_NAME));
        }
    }

    /**
     * Keys for the argument Bundle that newInstance writes and the dialog callbacks read.
     */
    private static class Params {
        /** Name identifier for outgoing callbacks from DatePicker. */
        public static final String FIELD_NAME = "no.dravanor.loyaltyapp.core.getting_started.FIELD_NAME";
        /** Initial value of date picker. */
        public static final String FIELD_VALUE = "no.dravanor.loyaltyapp.core.getting_started.FIELD_VALUE";
        /** Maximal date value. */
        public static final String FIELD_MAX_VALUE = "no.dravanor.loyaltyapp.core.getting_started.FIELD_MAX_VALUE";
    }
}
