/*
 * Lets the user pick birth years for up to three children and hands them to the host activity on
 * submit. birthYears runs parallel to BIRTH_YEAR_IDS: slot i holds the year of the picker with the
 * i-th id, or null where that picker shows its not-set entry. The list starts as all nulls. It is
 * replaced by the saved copy when the view is rebuilt, kept current by one shared value-change
 * listener, and saved with the instance state. The host must implement ChildrenCallbacksListener.
 */
package no.dravanor.loyaltyapp.core.login;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.NumberPicker;

import java.util.ArrayList;

import no.dravanor.loyaltyapp.core.R;
import no.dravanor.loyaltyapp.core.util.ViewStyler;

/**
 * Provides means for the user to specify the birth year of their children.
 */
public final class ChildrenFragment extends Fragment {

    /*package*/ static final ArrayList<Integer> BIRTH_YEAR_IDS = new ArrayList<Integer>();

    static {
        // The order of these ids sets each child's index in birthYears and in the saved state, so
        // reordering them changes which year belongs to which picker.
        BIRTH_YEAR_IDS.add(R.id.first_child_birth_year);
        BIRTH_YEAR_IDS.add(R.id.second_child_birth_year);
        BIRTH_YEAR_IDS.add(R.id.third_child_birth_year);
    }

    /**
     * A callback interface that all activities containing
     * a {@code ChildrenFragment} must implement.
     */
    public interface ChildrenCallbacksListener {

        /**
         * Called when the user submits the birth years of the {@code ChildrenFragment}.
         * @param birthYears The birth years, {@code null} where not set.
         */
        void onBirthYearsSubmitted(ArrayList<Integer> birthYears);

    }

    /*package*/ ArrayList<Integer> birthYears;

    /**
     * Holds a no-op listener whenever no activity is attached, so a submit after onDetach does
     * nothing instead of reaching a stale host.
     */
    protected ChildrenCallbacksListener callbacks = createEmptyCallbacks();

    private ChildrenCallbacksListener createEmptyCallbacks() {
        return new ChildrenCallbacksListener() {
            @Override
            public void onBirthYearsSubmitted(ArrayList<Integer> birthYears) { }
        };
    }

    public ChildrenFragment() {
        // Pre-filled with one null per picker so that init and the value-change listener can get
        // and set by index without going out of bounds.
        birthYears = new ArrayList<Integer>(BIRTH_YEAR_IDS.size());
        for (int i = 0; i < BIRTH_YEAR_IDS.size(); i++) {
            birthYears.add(null);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            callbacks = (ChildrenCallbacksListener)activity;
        } catch (ClassCastException ex) {
            throw new ClassCastException(activity.toString() + " must implement ChildrenFragment.CallbacksListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callbacks = createEmptyCallbacks();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.fragment_profile_children, container, false);

        final Button submitButton = (Button)root.findViewById(R.id.submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the fragment's own list, not a copy, so later picker changes also show up
                // in the list the host received.
                callbacks.onBirthYearsSubmitted(birthYears);
            }
        });

        // Restored before init so the pickers are set from the saved years rather than from the
        // initial nulls.
        if (savedInstanceState != null && savedInstanceState.containsKey("no.dravanor.loyaltyapp.core.getting_started.BIRTH_YEARS")) {
            birthYears = savedInstanceState.getIntegerArrayList("no.dravanor.loyaltyapp.core.getting_started.BIRTH_YEARS");
        }

        init(root);

        return root;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putIntegerArrayList("no.dravanor.loyaltyapp.core.getting_started.BIRTH_YEARS", birthYears);
    }

    private void init(final View view) {
        for (int i = 0; i < BIRTH_YEAR_IDS.size(); i++) {
            final ChildBirthYearPicker picker = (ChildBirthYearPicker) view.findViewById(BIRTH_YEAR_IDS.get(i));
            Integer birthYear = birthYears.get(i);
            if (birthYear == null) {
                birthYear = ChildBirthYearPicker.NOT_SET_YEAR;
            }

            ViewStyler.tintNumberPicker(picker);
            picker.setValue(birthYear);
            picker.setOnValueChangedListener(valueChangeListener);
        }
    }

    private final NumberPicker.OnValueChangeListener valueChangeListener = new NumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(final NumberPicker picker, final int oldVal, final int newVal) {
            Integer value = null;
            // NOT_SET_YEAR is MAX_YEAR + 1, the last value in the picker range, which shows the
            // not-set label, and choosing it stores null. For a MAX_YEAR of 2015, picking 2016
            // stores null and picking 2014 stores 2014.
            final boolean isYearSet = ((ChildBirthYearPicker) picker).getValue() != ChildBirthYearPicker.NOT_SET_YEAR;

            if (isYearSet) {
                value = newVal;
            }

            // The slot is found from the picker's view id, which lets one listener serve all the
            // pickers.
            birthYears.set(BIRTH_YEAR_IDS.indexOf(picker.getId()), value);
        }
    };

}
