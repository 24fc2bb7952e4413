/*
 * Routes the app at launch. On resume it sets up analytics and then opens the main offer
 * collections screen for an authenticated user, login if the getting-started slides were seen, or
 * the slides otherwise. It then finishes itself. It inherits GettingStartedActivity's onCreate, so
 * the slide layout is built before the redirect.
 */
package no.dravanor.loyaltyapp.core.getting_started;

import android.content.Intent;
import android.preference.PreferenceManager;

import com.facebook.appevents.AppEventsLogger;

import no.dravanor.loyaltyapp.core.AppConfig;
import no.dravanor.loyaltyapp.core.api.Authenticator;
import no.dravanor.loyaltyapp.core.login.LoginActivity;
import no.dravanor.loyaltyapp.core.offer_collections.Activity;
import no.dravanor.loyaltyapp.core.util.AnalyticsTracker;

public class LaunchActivity extends GettingStartedActivity {


    @Override
    public void onResume() {

        super.onResume();

        AppEventsLogger.activateApp(this);

        // Without auto sign-in, the stored phone number and password are cleared on every resume,
        // before the authentication check below.
        if (!AppConfig.autoSignIn) {
            Authenticator.getInstance().setInternationalPhoneNumber(null);
            Authenticator.getInstance().setPassword(null);
        }


        // Assigned here and read by onDestroy to flush, so onDestroy relies on onResume having run
        // first.
        analytics = AnalyticsTracker.getInstance(getApplicationContext());

        final String userId = Authenticator.getInstance().getUserId();
        // The user is identified only when an id is known; the app open event is tracked either
        // way.
        if (userId != null)
            analytics.tracker.identify(userId);
        analytics.tracker.trackWithProperties("app:open", null);

        final Intent intent;
        if (Authenticator.getInstance().isUserAuthenticated()) {

            intent = new Intent(getApplicationContext(), Activity.class);

        } else if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("user_seen_getting_started", false)) {
            intent = LoginActivity.createIntent(getApplicationContext());
        } else {
            intent = new Intent(getApplicationContext(), GettingStartedActivity.class);
        }
        startActivity(intent);
        finish();
    }

    private AnalyticsTracker analytics;

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with activateApp in onResume.
        AppEventsLogger.deactivateApp(this);
    }

    @Override
    public void onDestroy() {
        analytics.flush();
        super.onDestroy();
    }
}
