/*
 * Shows the interests as check boxes and reports the checked ones to the host activity on submit.
 * The initial checks come from the saved instance state when it holds them, otherwise from the
 * list passed to setInterests, which only takes effect if called before the view is created. The
 * flags live in the InterestsAdapter. Submit walks them in item order and collects the matching
 * items. The host must implement InterestsCallbacksListener, and a no-op listener is used while
 * detached.
 */
package no.dravanor.loyaltyapp.core.login;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import no.dravanor.loyaltyapp.core.R;
import no.dravanor.loyaltyapp.core.api.rro.InterestAttr;

/**
 * Provides means for the user to specify their interests.
 */
public final class InterestsFragment extends Fragment {

    /**
     * A callback interface that all activities containing
     * an {@code InterestFragment} must implement.
     */
    public interface InterestsCallbacksListener {

        /**
         * Called when the user submits the interests of the {@code InterestsFragment}.
         * @param interests The checked interests.
         */
        void onInterestsSubmitted(List<InterestAttr> interests);

    }

    protected List<InterestAttr> selectedInterests;
    protected InterestsCallbacksListener callbacks = createEmptyCallbacks();
    protected InterestsAdapter adapter;

    private InterestsCallbacksListener createEmptyCallbacks() {
        return new InterestsCallbacksListener() {
            @Override
            public void onInterestsSubmitted(List<InterestAttr> interests) { }
        };
    }

    /**
     * Only read in onCreateView and cleared in onDestroyView, so a preselection set here applies
     * to the next view created and no later one.
     */
    public void setInterests(List<InterestAttr> interests) {
        selectedInterests = interests;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            callbacks = (InterestsCallbacksListener)activity;
        } catch (ClassCastException ex) {
            throw new ClassCastException(activity.toString() + " must implement InterestsFragment.CallbacksListener");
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
        final View root = inflater.inflate(R.layout.fragment_profile_interests, container, false);

        final ListView listView = (ListView)root.findViewById(R.id.interest_list);

        adapter = new InterestsAdapter(getActivity().getBaseContext(), R.layout.fragment_profile_interests_item);

        // Saved flags take priority over selectedInterests, so checks the user changed survive
        // recreation of the view.
        if (savedInstanceState != null && savedInstanceState.containsKey("no.dravanor.loyaltyapp.core.getting_started.INTERESTS_CHECKED_STATE")) {
            adapter.checkedStates = new ArrayList<Boolean>(boolArrayToList(savedInstanceState.getBooleanArray("no.dravanor.loyaltyapp.core.getting_started.INTERESTS_CHECKED_STATE")));
            adapter.notifyDataSetChanged();
        } else if (selectedInterests != null) {
            adapter.setSelectedInterests(selectedInterests);
        }

        final Button submitButton = (Button)root.findViewById(R.id.submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final List<InterestAttr> checkedInterests = new ArrayList<InterestAttr>();
                for (int i = 0; i < adapter.checkedStates.size(); i++) {
                    if (adapter.checkedStates.get(i)) {
                        checkedInterests.add(adapter.getItem(i));
                    }
                }
                callbacks.onInterestsSubmitted(checkedInterests);
            }
        });
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> adapterView, final View view, final int i, final long l) {
                // The row view is the check box itself, so performClick toggles its checked state
                // and runs the adapter's listener, which flips the matching flag.
                view.performClick();
            }
        });

        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // With the adapter gone, onSaveInstanceState saves nothing while no view exists. With
        // selectedInterests gone, a later view without saved state starts unchecked unless
        // setInterests is called again.
        adapter = null;
        selectedInterests = null;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        if (adapter != null) {
            outState.putBooleanArray("no.dravanor.loyaltyapp.core.getting_started.INTERESTS_CHECKED_STATE", listToBoolArray(adapter.checkedStates));
        }
    }

    /**
     * Needed because Bundle.putBooleanArray takes a primitive array; each Boolean is unboxed into
     * the array, which is as long as the list.
     */
    private static boolean[] listToBoolArray(final List<Boolean> list) {
        final boolean[] result = new boolean[list.size()];

        final Iterator<Boolean> iterator = list.iterator();
        for (int i = 0; i < result.length; i++) {
            result[i] = iterator.next();
        }

        return result;
    }

    private static List<Boolean> boolArrayToList(final boolean[] array) {
        final List<Boolean> result = new ArrayList<Boolean>(array.length);

        for (final boolean b : array) {
            result.add(b);
        }

        return result;
    }
}
