/*
 * Profile screen that reuses the login layout and the registration page flow so a signed-in user
 * can edit their profile. The RegistrationPages presenter decides which page is shown. The
 * fragment callbacks implemented here forward terms, children and interests requests to it, hiding
 * the keyboard first. A fresh start adds an EditProfileFragment, while a re-created activity lets
 * the presenter reload its saved state. Logout tracks the event, signs out and replaces the whole
 * task with the login screen.
 */
package no.dravanor.loyaltyapp.core.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import no.dravanor.loyaltyapp.core.R;
import no.dravanor.loyaltyapp.core.api.Authenticator;
import no.dravanor.loyaltyapp.core.api.rro.InterestAttr;
import no.dravanor.loyaltyapp.core.api.rro.UserProfileRRO;
import no.dravanor.loyaltyapp.core.api.rro.UserRRO;
import no.dravanor.loyaltyapp.core.login.ChildrenFragment;
import no.dravanor.loyaltyapp.core.login.InterestsFragment;
import no.dravanor.loyaltyapp.core.login.LoginActivity;
import no.dravanor.loyaltyapp.core.login.RegistrationFragment;
import no.dravanor.loyaltyapp.core.login.RegistrationPages;
import no.dravanor.loyaltyapp.core.util.AnalyticsTracker;
import no.dravanor.loyaltyapp.core.util.ViewStyler;
import no.dravanor.loyaltyapp.core.util.ViewUtils;

public class Activity
        extends no.dravanor.loyaltyapp.core.main_navigation.Activity
        implements ChildrenFragment.ChildrenCallbacksListener,
        InterestsFragment.InterestsCallbacksListener,
        RegistrationFragment.CallbacksListener,
        EditProfileFragment.LogoutListener {
    /**
     * Set in onCreate, and every callback below dereferences it, so they rely on onCreate having
     * run first.
     */
    private RegistrationPages presenter;

    @Override public final void onLegalNoteClicked() {
        ViewUtils.hideKeyboard(getCurrentFocus());
        presenter.showTerms();
    }
    @Override public final void onBirthYearsSubmitted(ArrayList<Integer> birthYears) {
        presenter.onChildrenSelected(birthYears);
    }

    @Override public final void onInterestsSubmitted(List<InterestAttr> interests) {
        presenter.onInterestsSelected(interests);
    }
    @Override public final void onRegistrationFailed(UserProfileRRO userProfile) {

    }

    @Override public final void onChildrenRequested(ArrayList<Integer> birthYears) {
        ViewUtils.hideKeyboard(getCurrentFocus());
        presenter.showChildren(birthYears);
    }

    @Override public final void onInterestsRequested(List<InterestAttr> interests) {
        ViewUtils.hideKeyboard(getCurrentFocus());
        presenter.showInterests(interests);
    }

    @Override public final void onInvalidFormSubmitted(UserProfileRRO userProfile) {

    }

    /**
     * EditProfileFragment calls this after a successful update with a user holding only the id and
     * the form-built profile. It reports analytics and shows a toast, and the screen stays open.
     */
    @Override public final void onRegistrationComplete(UserRRO user) {
        analytics.trackProfileUpdated(user.getProfile());
        CharSequence text = ViewStyler.getFontText(getString(R.string.profile_updated));
        Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG).show();
    }

    /**
     * The logout event is tracked and the Mixpanel identity reset before Authenticator signs out,
     * and only then is the login screen started.
     */
    @Override public final void logout() {
        analytics.tracker.trackWithProperties("profile:logout", null);
        if (AnalyticsTracker.MixpanelTracker.isEnabled()) {
            analytics.tracker.mixpanel.reset();
        }
        Authenticator.getInstance().signOut();
        Intent intent = LoginActivity.createIntent(getApplicationContext());
        // NEW_TASK together with CLEAR_TASK starts the login screen in a fresh task, dropping this
        // activity and everything beneath it; finish() then ends this instance as well.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewGroup container = findViewById(R.id.container);
        // The profile editor shares the login screen's layout, placed inside the container
        // provided by the navigation base class.
        container.addView(getLayoutInflater().inflate(R.layout.activity_login, null, false));
        restoreActionBar();

        presenter = new RegistrationPages(this);
        // Paired with unregisterBackStackListener() in onDestroy.
        presenter.registerBackStackListener();

        // When re-created, the presenter rebuilds from the Bundle written in onSaveInstanceState
        // instead of adding a new EditProfileFragment, so the open event is not tracked a second
        // time.
        if (savedInstanceState != null) {
            presenter.restoreState(savedInstanceState);
        } else {
            EditProfileFragment fragment = EditProfileFragment.newInstance();
            presenter.addFragment(fragment, "fragment.registration");
            analytics.tracker.trackWithProperties("profile:open", null);
        }
    }

    @Override public void onDestroy() {
        // Analytics are flushed before super.onDestroy(), and the back stack listener is removed
        // after it.
        analytics.flush();
        super.onDestroy();
        presenter.unregisterBackStackListener();
    }

    @Override public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Runs after super so the presenter's keys end up in the same Bundle that restoreState
        // reads in onCreate.
        presenter.saveState(outState);
    }
}
