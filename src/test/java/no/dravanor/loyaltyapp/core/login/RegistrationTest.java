/*
 * Registers a new number through the login screen's registration form. Setup submits an unknown
 * number, which opens the registration fragment and sends a password by SMS, then fills the fields
 * that every test needs. Each test then completes or breaks the form and checks both the screen
 * and the server's user record. No user exists on the server until a submission is accepted.
 */
package no.dravanor.loyaltyapp.core.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.RadioButton;
import com.google.gson.JsonObject;
import java.util.Calendar;
import java.util.List;
import no.dravanor.loyaltyapp.AppHost;
import no.dravanor.loyaltyapp.core.AppConfig;
import no.dravanor.loyaltyapp.core.R;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
    @Rule
    public final AppHost host = new AppHost();
    private String password;

    @Before
    public void newNumberOpensRegistration() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(host.app).edit().putBoolean("user_seen_getting_started", true).commit();
        host.launch();
        Activity front = host.typeAndClick(R.id.phone_number, "41234568", R.id.submit);
        assertNotNull(front.getFragmentManager().findFragmentByTag("fragment.registration"));
        List<String> sms = host.server.outbox();
        // The SMS text is reduced to its digits, which leaves the password.
        password = sms.get(sms.size() - 1).replaceAll("\\D", "");
        // typeAndClick types into the first view and clicks the second; passing the same field
        // twice, as below, only enters the text.
        host.typeAndClick(R.id.first_name, "Ola", R.id.last_name);
        host.typeAndClick(R.id.last_name, "Nordmann", R.id.last_name);
        host.typeAndClick(R.id.zip_code, "0150", R.id.zip_code);
        host.typeAndClick(R.id.password, password, R.id.password);
    }


    @Test
    public void filledFormCreatesTheUserAndOpensTheOffers() {
        ((RadioButton) host.front().findViewById(R.id.gender_male)).setChecked(true);
        host.typeAndClick(R.id.email, "ola@example.com", R.id.open_interests);
        ListView interests = (ListView) host.front().findViewById(R.id.interest_list);
        // The second interest row is picked, and the server record below shows it as food.
        interests.getChildAt(1).performClick();
        ((android.view.View) interests.getParent()).findViewById(R.id.submit).performClick();
        host.settle();
        // After the dialog's submit, the interests button shows the plural string for one
        // selection.
        assertEquals(host.front().getResources().getQuantityString(R.plurals.selected_interests, 1, 1),
                ((android.widget.Button) host.front().findViewById(R.id.open_interests)).getText().toString());

        // The birthday picker's newest year is the current year minus the legal age, so a younger
        // birth year cannot be picked.
        int latestYear = Calendar.getInstance().get(Calendar.YEAR) - AppConfig.legalAge;
        assertEquals(latestYear, host.pickDate(R.id.birthday, 1990, Calendar.MARCH, 15).getMaxValue());

        Activity front = host.click(R.id.submit);

        assertEquals(no.dravanor.loyaltyapp.core.offer_collections.Activity.class, front.getClass());
        JsonObject user = host.server.user("47", "41234568");
        assertEquals(password, user.get("password").getAsString());
        JsonObject profile = user.getAsJsonObject("profile");
        assertEquals("Ola", profile.get("first_name").getAsString());
        assertEquals("Nordmann", profile.get("last_name").getAsString());
        assertEquals("0150", profile.get("zip_code").getAsString());
        assertEquals("ola@example.com", profile.get("email").getAsString());
        // Choosing male is stored as a one-element array holding 1.
        assertEquals("[\"1\"]", profile.get("gender").toString());
        assertEquals("[\"food\"]", profile.get("interests").toString());
        assertEquals("4741234568", profile.get("phone_number").getAsString());
        // The picked date comes back as a yyyyMMdd string; Calendar.MARCH is month index 2 but is
        // stored as 03.
        assertEquals("19900315", profile.get("birth_date").getAsString());
    }

    @Test
    public void registerSendsTheCorrectedPasswordAfterTheServerRefusedOne() {
        ((RadioButton) host.front().findViewById(R.id.gender_female)).setChecked(true);
        // 0000 is submitted instead of the SMS password; the form stays open with the
        // profile-invalid toast, and no user is created.
        host.typeAndClick(R.id.password, "0000", R.id.submit);
        assertEquals(host.front().getString(R.string.profile_invalid), ShadowToast.getTextOfLatestToast());
        assertNull(host.server.user("47", "41234568"));

        // Resubmitting with the SMS password must send the corrected value, which the new user
        // record then holds.
        Activity front = host.typeAndClick(R.id.password, password, R.id.submit);

        assertEquals(no.dravanor.loyaltyapp.core.offer_collections.Activity.class, front.getClass());
        assertEquals(password, host.server.user("47", "41234568").get("password").getAsString());
    }

    @Test
    public void invalidEmailKeepsTheFormOpenWithThatFieldInError() {
        // gender left out first: the form's own check, not a crash
        assertEquals(LoginActivity.class, host.typeAndClick(R.id.email, "not an e-mail", R.id.submit).getClass());
        ((RadioButton) host.front().findViewById(R.id.gender_female)).setChecked(true);

        Activity front = host.click(R.id.submit);

        // With gender set, the invalid e-mail alone keeps the form open: only its field shows an
        // error, and the valid first name does not.
        assertEquals(LoginActivity.class, front.getClass());
        assertNotNull(AppHost.errorIcon(front.findViewById(R.id.email)));
        assertNull(AppHost.errorIcon(front.findViewById(R.id.first_name)));
        assertNull(host.server.user("47", "41234568"));
    }
}
