/*
 * Tests the login screen for a user registered in setup. A known number reveals the password field
 * and resends the password by SMS, and the right password then signs in and fills Authenticator. A
 * wrong password marks the password field, and a malformed number is caught before any request is
 * sent.
 */
package no.dravanor.loyaltyapp.core.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.widget.TextView;
import no.dravanor.loyaltyapp.AppHost;
import no.dravanor.loyaltyapp.core.R;
import no.dravanor.loyaltyapp.core.api.Authenticator;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Rule
    public final AppHost host = new AppHost();
    private String password;

    @Before
    public void startAtLogin() throws Exception {
        password = host.registerUser("41234567", "Kari", "Nordmann");
        // Marks the slides as seen so that launch opens login directly, which the assertion below
        // requires.
        PreferenceManager.getDefaultSharedPreferences(host.app).edit().putBoolean("user_seen_getting_started", true).commit();
        assertEquals(LoginActivity.class, host.launch().getClass());
    }


    @Test
    public void existingUserSignsInAndSeesTheOffers() {
        // Submitting a number the server knows must bring up the password field.
        host.typeAndClick(R.id.phone_number, "41234567", R.id.submit);
        TextView passwordField = (TextView) host.front().findViewById(R.id.password);
        assertEquals(android.view.View.VISIBLE, passwordField.getVisibility());
        // config_resendPassword: the password was sent again
        assertEquals("Your password is " + password, host.server.outbox().get(host.server.outbox().size() - 1));

        Activity front = host.typeAndClick(R.id.password, password, R.id.submit);

        assertEquals(no.dravanor.loyaltyapp.core.offer_collections.Activity.class, front.getClass());
        Authenticator auth = Authenticator.getInstance();
        // The number is typed without a country code but stored in international form, with 47 in
        // front.
        assertEquals("4741234567", auth.getInternationalPhoneNumber());
        assertEquals(password, auth.getPassword());
        assertNotNull(auth.getUserId());
    }

    @Test
    public void wrongPasswordMarksThePasswordField() {
        host.typeAndClick(R.id.phone_number, "41234567", R.id.submit);
        // Picks a four-digit password that cannot equal the real one, whatever registration
        // produced.
        String wrong = password.equals("0000") ? "1111" : "0000";

        Activity front = host.typeAndClick(R.id.password, wrong, R.id.submit);

        assertEquals(LoginActivity.class, front.getClass());
        assertNotNull(AppHost.errorIcon(front.findViewById(R.id.password)));
        // A refused login leaves no password stored in the Authenticator.
        assertNull(Authenticator.getInstance().getPassword());
    }

    @Test
    public void invalidNumberIsMarkedWithoutARequest() {
        // Requests are counted before and after, which proves the five-digit number never produced
        // a request.
        int sent = host.requestsSent();
        Activity front = host.typeAndClick(R.id.phone_number, "12345", R.id.submit);
        assertNotNull(AppHost.errorIcon(front.findViewById(R.id.phone_number)));
        assertEquals(sent, host.requestsSent());
    }
}
