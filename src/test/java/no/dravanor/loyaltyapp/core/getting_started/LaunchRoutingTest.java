/*
 * Checks where a launch sends the user in each of three states. A fresh install gets the
 * getting-started slides, a stored seen-slides flag leads to login, and a signed-in user goes to
 * the offers screen.
 */
package no.dravanor.loyaltyapp.core.getting_started;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.preference.PreferenceManager;
import no.dravanor.loyaltyapp.AppHost;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchRoutingTest {
    @Rule
    public final AppHost host = new AppHost();



    @Test
    public void freshInstallShowsTheGettingStartedSlides() {
        Activity front = host.launch();
        assertEquals(GettingStartedActivity.class, front.getClass());
    }

    @Test
    public void seenSlidesGoToLogin() {
        // commit() writes the flag synchronously, so it is in place before launch reads the
        // preferences.
        PreferenceManager.getDefaultSharedPreferences(host.app).edit().putBoolean("user_seen_getting_started", true).commit();
        Activity front = host.launch();
        assertEquals(no.dravanor.loyaltyapp.core.login.LoginActivity.class, front.getClass());
    }

    @Test
    public void signedInUserGoesToTheOffers() {
        // The user is registered and signed in before launch, and only the launch that follows is
        // checked.
        host.signIn("41234567", host.registerUser("41234567", "Kari", "Nordmann"));
        Activity front = host.launch();
        assertEquals(no.dravanor.loyaltyapp.core.offer_collections.Activity.class, front.getClass());
    }
}
