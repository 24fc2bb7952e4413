/*
 * Robolectric tests of the member card and profile screens against the server: which fields the
 * card shows, a profile edit that is saved and shown again, and logging out. Each test first signs
 * in the user that host.registerUser sets up, then opens screens with the activity sign-in returns
 * as parent.
 */
package no.dravanor.loyaltyapp.core.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.TextView;
import no.dravanor.loyaltyapp.AppHost;
import no.dravanor.loyaltyapp.core.R;
import no.dravanor.loyaltyapp.core.api.Authenticator;
import no.dravanor.loyaltyapp.core.login.LoginActivity;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The member card, editing the profile, and logging out. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {
    @Rule
    public final AppHost host = new AppHost();
    private android.app.Activity offers;

    @Before
    public void signIn() throws Exception {
        offers = host.signIn("41234567", host.registerUser("41234567", "Kari", "Nordmann"));
    }


    /**
     * Fails with NullPointerException if no view has this id, or with ClassCastException if the
     * view is not a TextView.
     */
    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void memberCardShowsTheServersNameNumberAndBirthday() {
        // Written out in full because the plain name Activity in this package means the profile
        // screen.
        android.app.Activity card = host.open(new Intent(offers, no.dravanor.loyaltyapp.core.member_card.Activity.class));
        assertEquals("Kari Nordmann", text(card, R.id.member_name));
        assertEquals("41234567", text(card, R.id.phone_number));
        // The birthday appears in dd.MM.yyyy form, so 2 January 1990 reads 02.01.1990.
        assertEquals("02.01.1990", text(card, R.id.birthday));
    }

    @Test
    public void editedLastNameIsSavedOnTheServerAndShownWhenReopened() {
        android.app.Activity profile = host.open(new Intent(offers, Activity.class));
        assertEquals("Nordmann", text(profile, R.id.last_name));

        // Calendar.JUNE is 5, because Calendar months count from 0, yet the server must store
        // 19850630; the app has to add one to the month.
        host.pickDate(R.id.birthday, 1985, java.util.Calendar.JUNE, 30);
        host.typeAndClick(R.id.last_name, "Hansen", R.id.submit);

        assertEquals(profile.getString(R.string.profile_updated), ShadowToast.getTextOfLatestToast());
        assertEquals("Hansen", host.server.user("47", "41234567").getAsJsonObject("profile").get("last_name").getAsString());
        assertEquals("19850630", host.server.user("47", "41234567").getAsJsonObject("profile").get("birth_date").getAsString());
        // Going back and opening a new profile screen makes the shown name come from saved data,
        // not from the edited field.
        host.back();
        assertEquals("Hansen", text(host.open(new Intent(offers, Activity.class)), R.id.last_name));
    }

    @Test
    public void logOutClearsThePasswordAndOpensLogin() {
        host.open(new Intent(offers, Activity.class));

        // Logging out must bring the login screen to the front at once.
        android.app.Activity front = host.click(R.id.logout);

        assertEquals(LoginActivity.class, front.getClass());
        assertNull(Authenticator.getInstance().getPassword());
        // A new launch after logout must also start at login, since no password remains.
        assertEquals(LoginActivity.class, host.launch().getClass());
    }
}
