/*
 * Hosts the login and profile-setup journey. It implements the callbacks of the login,
 * registration, children and interests fragments and hands page changes to a RegistrationPages
 * flow controller, which owns the page stack and its saved state. Most callbacks either record an
 * analytics event or ask the controller to show or complete a page. A new or existing phone number
 * may also start a create or resend password task, whose result shows a toast. After a successful
 * login or registration the analytics identity is set and the activity replaces itself with the
 * post-authentication screen.
 */
package no.dravanor.loyaltyapp.core.login;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Parcelable;
import android.widget.Toast;

import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.ArrayList;
import java.util.List;

import no.dravanor.loyaltyapp.core.AppConfig;
import no.dravanor.loyaltyapp.core.R;
import no.dravanor.loyaltyapp.core.api.rro.InterestAttr;
import no.dravanor.loyaltyapp.core.api.rro.UserProfileRRO;
import no.dravanor.loyaltyapp.core.api.rro.UserRRO;
import no.dravanor.loyaltyapp.core.login.tasks.CreatePasswordTask;
import no.dravanor.loyaltyapp.core.login.tasks.ResendPasswordTask;
import no.dravanor.loyaltyapp.core.util.AnalyticsTracker;
import no.dravanor.loyaltyapp.core.util.ConnectivityFragment;
import no.dravanor.loyaltyapp.core.util.FocalBitmapDrawable;
import no.dravanor.loyaltyapp.core.util.FragmentAttacher;
import no.dravanor.loyaltyapp.core.util.ViewStyler;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Default user journey for login and profile setup.
 */
public class LoginActivity extends Activity implements ChildrenFragment.ChildrenCallbacksListener, InterestsFragment.InterestsCallbacksListener,
        LoginFragment.CallbacksListener, RegistrationFragment.CallbacksListener {

    /**
     * Key for an optional Intent to open after authentication. openPostAuthenticationScreen falls
     * back to the offer collections screen when this extra is null.
     */
    private static final String EXTRA_POST_AUTHENTICATION_INTENT = "no.dravanor.loyaltyapp.post_authentication_intent";

    private RegistrationPages flowController;

    private AnalyticsTracker analytics;

    public static Intent createIntent(Context context) {
        final Intent result = new Intent(context, LoginActivity.class);
        // The cast selects the Parcelable overload of putExtra. Storing null means the default
        // post-authentication screen is used.
        result.putExtra(EXTRA_POST_AUTHENTICATION_INTENT, (Parcelable) null);

        return result;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        analytics = AnalyticsTracker.getInstance(getApplicationContext());

        // Only runs when the feature flag is on; otherwise the layout's own background stays.
        if (AppConfig.FeatureFlags.fullscreenLoginBackground) {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_login);
            FocalBitmapDrawable drawable = new FocalBitmapDrawable(getResources(), bitmap);

            // Tokens are split on "|" and applied in order, so a later token overrides an earlier
            // one on the same focus field. Unknown tokens are ignored. For example,
            // "top|center_horizontal" gives focusY 0 and focusX 0.5.
            final String[] gravityString = getString(R.string.login_background_gravity).split("\\|");
            for (int i = 0; i < gravityString.length; i++) {
                if ("left".equals(gravityString[i])) {
                    drawable.focusX = 0;
                }
                if ("center_horizontal".equals(gravityString[i])) {
                    drawable.focusX = .5f;
                }
                if ("center_vertical".equals(gravityString[i])) {
                    drawable.focusY = .5f;
                }
                if ("center".equals(gravityString[i])) {
                    drawable.focusY = .5f;
                    drawable.focusX = .5f;
                }
                if ("right".equals(gravityString[i])) {
                    drawable.focusX = 1;
                }
                if ("top".equals(gravityString[i])) {
                    drawable.focusY = 0;
                }
                if ("bottom".equals(gravityString[i])) {
                    drawable.focusY = 1;
                }
            }

            findViewById(R.id.content).setBackground(drawable);
        }

        // create page flow controller
        flowController = new RegistrationPages(this);
        // Registered here and unregistered in onDestroy, so the listener lives exactly as long as
        // this activity instance.
        flowController.registerBackStackListener();

        // On recreation the controller restores its pages from the bundle instead of adding a new
        // login page, which also keeps login:open from being tracked again.
        if (savedInstanceState != null) {
            // restore from state
            flowController.restoreState(savedInstanceState);
        } else {
            // add login view to the page stack
            flowController.addFragment(new LoginFragment(), "fragment.login");

            analytics.tracker.trackWithProperties("login:open", null);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context with Calligraphy lets the views of this activity use its
        // configured fonts.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onDestroy() {
        // Flushes queued analytics events before the tracker reference is dropped.
        analytics.flush();
        analytics = null;

        flowController.unregisterBackStackListener();
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the controller's page state with the activity's, so onCreate can restore it.
        flowController.saveState(outState);
    }

    @Override
    public void onPhoneNumberSubmitted(String phoneNumber) {
        // Only records an analytics event with the phone number's properties; the page does not
        // change here.
        analytics.tracker.trackWithProperties("login:number_invalid", AnalyticsTracker.EventProperties.fromPhoneNumber(phoneNumber));
    }

    @Override
    public void onLegalNoteClicked() {
        analytics.tracker.trackWithProperties("terms:open", null);
        flowController.showTerms();
    }

    @Override
    public void onPasswordRejected(String phoneNumber) {
        analytics.tracker.trackWithProperties("login:failed", AnalyticsTracker.EventProperties.fromPhoneNumber(phoneNumber));
    }

    /**
     * Both task listeners ignore load and restored data and show the password-sent toast only when
     * a fresh result arrives, so a restored result shows no toast.
     */
    private ConnectivityFragment.ConnectivityListener createPasswordCallbacks = new ConnectivityFragment.ConnectivityListener() {
        @Override
        public void load() {
            // no-op
        }

        @Override
        public void onDataRestored(Bundle result) {
            // no-op
        }

        @Override
        public void onDataReceived(Bundle result) {
            showPasswordSentToast();
        }
    };

    private ConnectivityFragment.ConnectivityListener resendPasswordCallbacks = new ConnectivityFragment.ConnectivityListener() {
        @Override
        public void load() {
            // no-op
        }

        @Override
        public void onDataRestored(Bundle result) {
            // no-op
        }

        @Override
        public void onDataReceived(Bundle result) {
            showPasswordSentToast();
        }
    };

    public final void showPasswordSentToast() {
        Toast.makeText(getApplicationContext(), ViewStyler.getFontText(getString(R.string.password_sent)), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onNewUserDetected(String phoneNumber) {
        // The password task starts only when the config enables it, in a fragment attached under
        // the tag fragment.create_password_task. The registration page is shown either way.
        if (AppConfig.createPassword) {
            // start the create password task
            FragmentAttacher fragmentAttacher = new FragmentAttacher(getFragmentManager(), "fragment.create_password_task");
            fragmentAttacher.listener = createPasswordCallbacks;
            fragmentAttacher.attach(CreatePasswordTask.withPhoneNumber(phoneNumber));
        }

        // user not found - show registration page
        RegistrationFragment registrationFragment = RegistrationFragment.newInstance(phoneNumber);
        // Unlike the children and interests pages, registration replaces the current page directly
        // in the controller's container and is committed through the controller together with the
        // new fragment.
        FragmentTransaction transaction = flowController.activity.getFragmentManager().beginTransaction();
        transaction.replace(flowController.containerId, registrationFragment, "fragment.registration");
        flowController.commitTransaction(transaction, registrationFragment);

        analytics.tracker.trackWithProperties("login:user_missing", AnalyticsTracker.EventProperties.fromPhoneNumber(phoneNumber));
    }

    @Override
    public void onExistingUserDetected(String phoneNumber) {
        // An existing user stays on the login page. Only the optional resend task and the
        // analytics event happen here.
        if (AppConfig.resendPassword) {
            // start the resend password task
            FragmentAttacher fragmentAttacher = new FragmentAttacher(getFragmentManager(), "fragment.resend_password_task");
            fragmentAttacher.listener = resendPasswordCallbacks;
            fragmentAttacher.attach(ResendPasswordTask.withPhoneNumber(phoneNumber));
        }

        analytics.tracker.trackWithProperties("login:user_exists", AnalyticsTracker.EventProperties.fromPhoneNumber(phoneNumber));
    }

    @Override
    public void onChildrenRequested(ArrayList<Integer> birthYears) {
        // This callback and the next three only delegate to the flow controller.
        flowController.showChildren(birthYears);
    }

    @Override
    public void onInterestsRequested(List<InterestAttr> interests) {
        flowController.showInterests(interests);
    }

    @Override
    public void onBirthYearsSubmitted(ArrayList<Integer> birthYears) {
        flowController.onChildrenSelected(birthYears);
    }

    @Override
    public void onInterestsSubmitted(List<InterestAttr> interests) {
        flowController.onInterestsSelected(interests);
    }

    @Override
    public void onInvalidFormSubmitted(UserProfileRRO profile) {
        analytics.tracker.trackWithProperties("registration:invalid_form", AnalyticsTracker.EventProperties.fromProfile(profile, false));
    }

    @Override
    public void onRegistrationFailed(UserProfileRRO profile) {
        analytics.tracker.trackWithProperties("registration:failed", AnalyticsTracker.EventProperties.fromProfile(profile, false));
    }

    @Override
    public void onLoginSucceeded(UserRRO user) {
        String userId = user.getId();
        AnalyticsTracker.EventProperties properties = AnalyticsTracker.EventProperties.fromProfile(user.getProfile(), true);
        // Properties are set before the success event is tracked, and identify switches analytics
        // to the user id afterwards.
        analytics.tracker.setProperties(properties);

        analytics.tracker.trackWithProperties("login:success", null);

        analytics.tracker.identify(userId);

        openPostAuthenticationScreen();
    }

    @Override
    public void onRegistrationComplete(UserRRO newUser) {
        String userId = newUser.getId();
        AnalyticsTracker.EventProperties properties = AnalyticsTracker.EventProperties.fromProfile(newUser.getProfile(), true);

        AnalyticsTracker.MixpanelTracker tracker = analytics.tracker;
        // alias links the new user id to the current Mixpanel distinct id, so it must run before
        // identify changes that id.
        if (AnalyticsTracker.MixpanelTracker.isEnabled()) {
            // alias the new user id to the current distinct id
            tracker.mixpanel.alias(userId, tracker.mixpanel.getDistinctId());
        }

        // Unlike login, identify runs first here, before the properties and the
        // registration:success event.
        analytics.tracker.identify(userId);
        analytics.tracker.setProperties(properties);
        analytics.tracker.trackWithProperties("registration:success", null);

        openPostAuthenticationScreen();
    }

    private void openPostAuthenticationScreen() {
        // Read from the launching intent. createIntent stores null here, so launches made through
        // it always go to the offer collections activity.
        final Intent postAuthenticationIntent = getIntent().getParcelableExtra(EXTRA_POST_AUTHENTICATION_INTENT);

        final Intent intent;
        if (postAuthenticationIntent == null) {
            intent = new Intent(getApplicationContext(), no.dravanor.loyaltyapp.core.offer_collections.Activity.class);
        } else {
            intent = postAuthenticationIntent;
        }

        // NEW_TASK with CLEAR_TASK empties the task's back stack, and finish closes this activity,
        // so Back cannot return to the login flow.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish(); // close this activity
    }
}
