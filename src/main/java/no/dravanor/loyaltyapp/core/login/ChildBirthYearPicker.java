package no.dravanor.loyaltyapp.core.login;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

import no.dravanor.loyaltyapp.core.R;
import no.dravanor.loyaltyapp.core.api.rro.ChildBirthYearAttr;

/**
 * A number picker that displays a range of child birth years and
 * a value representing not set.
 */
public class ChildBirthYearPicker extends NumberPicker {

    public static final int MIN_YEAR = ChildBirthYearAttr.getMinYear();
    public static final int MAX_YEAR = ChildBirthYearAttr.getMaxYear();
    /**
     * One past MAX_YEAR, so the not-set entry sits at the end of the range, matching the "not set"
     * label appended last.
     */
    public static final int NOT_SET_YEAR = MAX_YEAR + 1;

    public ChildBirthYearPicker(Context context) {
        super(context);
        initPicker();
    }

    public ChildBirthYearPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPicker();
    }

    public ChildBirthYearPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPicker();
    }

    private void initPicker() {
        // the range values of the number picker
        // the not set value must be within this range
        setMinValue(NOT_SET_YEAR < MIN_YEAR ? NOT_SET_YEAR : MIN_YEAR);
        // Both ternaries are written so the range always includes NOT_SET_YEAR wherever it falls
        // relative to MIN_YEAR and MAX_YEAR.
        setMaxValue(NOT_SET_YEAR > MAX_YEAR ? NOT_SET_YEAR : MAX_YEAR);

        // The wheel stops at the ends instead of wrapping from the not-set entry back to MIN_YEAR.
        setWrapSelectorWheel(false);

        // display years, where not set is represented by the last value in the range
        List<String> displayValues = new ArrayList<String>();
        // There must be one label per picker value. For example, MIN_YEAR 2000 and MAX_YEAR 2020
        // give 21 year labels plus the not-set label, covering values 2000 to 2021.
        for (int year = MIN_YEAR; year <= MAX_YEAR; year++) {
            displayValues.add(String.valueOf(year));
        }

        displayValues.add(getContext().getString(R.string.not_set));
        setDisplayedValues(displayValues.toArray(new String[displayValues.size()]));
    }

}
