/*
 * Moves between the registration screens by swapping fragments in the R.id.content container, each
 * under its own tag. The children and interests screens hand their results back to the fragment
 * tagged "fragment.registration" through its listener interfaces, and then the back stack returns
 * the user to it. That fragment is expected under that tag and has to implement both listener
 * interfaces, or the cast fails.
 */
package no.dravanor.loyaltyapp.core.login;

import android.app.Activity;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import no.dravanor.loyaltyapp.core.R;
import no.dravanor.loyaltyapp.core.api.rro.InterestAttr;
import no.dravanor.loyaltyapp.core.util.FragmentNavigator;

/**
 * This class simplifies navigation within initialization fragments.
 */
public final class RegistrationPages extends FragmentNavigator {

    public RegistrationPages(Activity parent) {
        super(parent, R.id.content);
    }

    /**
     * Navigates to the fragment with terms and conditions.
     */
    public final void showTerms() {
        // A non-empty terms URL string opens the web view; an empty one opens the fragment that
        // shows bundled text instead.
        replaceFragment(!TextUtils.isEmpty(activity.getString(R.string.terms_and_conditions_url))
                        ? new TermsWebFragment()
                        : new TermsFragment(),
                        "fragment.terms_and_conditions");
    }


    public final void showChildren(ArrayList<Integer> birthYears) {
        ChildrenFragment fragment = new ChildrenFragment();
        if (birthYears != null) {
            // A non-null list must hold exactly one entry per birth-year slot of ChildrenFragment,
            // with null for an unset year; any other length throws. A null list leaves the
            // fragment's own default birth years.
            if (birthYears.size() != ChildrenFragment.BIRTH_YEAR_IDS.size()) {
                throw new RuntimeException("You have to pass nulls if child birth year is " +
                                                   "not set. Expected number " +
                                                   "of children: " + ChildrenFragment.BIRTH_YEAR_IDS.size() + " actual: " + birthYears.size());
            }
            fragment.birthYears = birthYears;
        }
        replaceFragment(fragment, "fragment.children");
    }


    public final void showInterests(List<InterestAttr> selectedLeafIds) {
        InterestsFragment fragment = new InterestsFragment();
        fragment.setInterests(selectedLeafIds);
        replaceFragment(fragment, "fragment.interests");
    }

    public final void onChildrenSelected(ArrayList<Integer> selectedIds) {
        // The results are delivered before goBack so the registration fragment has its button text
        // updated when it is shown again.
        ChildrenFragment.ChildrenCallbacksListener registrationFragment =
                (ChildrenFragment.ChildrenCallbacksListener) findFragment("fragment.registration");
        registrationFragment.onBirthYearsSubmitted(selectedIds);
        goBack();
    }

    public final void onInterestsSelected(List<InterestAttr> selectedLeafIds) {
        InterestsFragment.InterestsCallbacksListener registrationFragment =
                (InterestsFragment.InterestsCallbacksListener) findFragment("fragment.registration");
        registrationFragment.onInterestsSubmitted(selectedLeafIds);
        goBack();
    }

}
