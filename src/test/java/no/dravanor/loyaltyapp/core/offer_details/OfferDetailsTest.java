/*
 * Robolectric tests of one offer's details screen: liking and unliking offer 101, activating it,
 * and trying to activate offer 103, which needs a member level the user lacks. Before each test,
 * signIn signs in the user that host.registerUser sets up. It keeps the screen that sign-in
 * returns as the context and parent of every later intent. It also reads the user's pid from the
 * server, because the server files likes and usage under the pid. Each test acts through host
 * clicks and the confirm dialog, then checks the server's record, the toast or dialog text and the
 * OfferStore singleton.
 */
package no.dravanor.loyaltyapp.core.offer_details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import no.dravanor.loyaltyapp.AppHost;
import no.dravanor.loyaltyapp.core.OfferStore;
import no.dravanor.loyaltyapp.core.R;
import no.dravanor.loyaltyapp.core.api.rro.OfferRRO;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OfferDetailsTest {
    @Rule
    public final AppHost host = new AppHost();
    /**
     * The screen sign-in lands on; every intent and string lookup in these tests goes through it.
     */
    private android.app.Activity offers;
    /**
     * The user's server-side pid: the server's likes and usage tables are looked up by it, not by
     * phone number.
     */
    private String pid;

    @Before
    public void signIn() throws Exception {
        offers = host.signIn("41234567", host.registerUser("41234567", "Kari", "Nordmann"));
        // The server keys users by country code plus national number, so "47" and "41234567"
        // together find the signed-in user.
        pid = host.server.user("47", "41234567").get("pid").getAsString();
    }


    /**
     * The cast needs the front activity to be this package's details screen; if the host brings
     * anything else forward, it fails with ClassCastException.
     */
    private Activity details(int offerId) {
        return (Activity) host.open(new Intent(offers, Activity.class).putExtra("offer_id", offerId).putExtra("collection_id", 1));
    }

    /**
     * The latest dialog must be the one that Activate opened, so no other dialog may appear
     * between the click and the confirmation.
     */
    private void confirmActivation() {
        host.click(R.id.action_activate);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.settle();
    }

    /** How many receivers listen for offer changes. */
    @SuppressWarnings("unchecked")
    private int offerChangeReceivers() throws Exception {
        java.lang.reflect.Field actions = LocalBroadcastManager.class.getDeclaredField("mActions");
        actions.setAccessible(true);
        // get returns null when nothing was ever registered for "offer:change", so this throws
        // NullPointerException rather than giving 0.
        return ((java.util.Map<String, java.util.List<?>>) actions.get(LocalBroadcastManager.getInstance(offers))).get("offer:change").size();
    }

    @Test
    public void likeThenUnlikeFollowsOnServerAndInFavourites() throws Exception {
        details(101);
        // This is the baseline, taken after the screen opens; the last check fails if liking or
        // unliking adds receivers without removing old ones.
        int receivers = offerChangeReceivers();
        host.click(R.id.action_favourite);
        // The server's like list holds offer ids, so after one like its JSON text is exactly
        // [101].
        assertEquals("[101]", host.server.likes(pid).toString());
        assertEquals(offers.getString(R.string.added_to_favourites), ShadowToast.getTextOfLatestToast());
        OfferStore store = OfferStore.getInstance(offers);
        // Offer 101 must now be first in the store's favourites, seen without reopening any
        // screen.
        assertEquals(101, (int) ((OfferRRO) store.favourites.getOffers().get(0)).getId());

        // The same button toggles, so a second click unlikes.
        host.click(R.id.action_favourite);

        assertEquals("[]", host.server.likes(pid).toString());
        assertTrue(store.favourites.getOffers().isEmpty());
        // each page rebound on the changes, still with one receiver
        assertEquals(receivers, offerChangeReceivers());
    }

    @Test
    public void activationCountsAUseAndShowsTheCountdownToTheServersEnd() {
        Activity screen = details(101);
        confirmActivation();

        // One confirmed activation raises the server's use count for this user and offer from 0 to
        // 1.
        assertEquals(1, host.server.usage(pid, 101).get("timesUsed").getAsInt());
        // The server's stamp carries no zone; it is read as a local time and compared with the
        // current Oslo time below.
        LocalDateTime end = LocalDateTime.parse(host.server.usage(pid, 101).get("activatedUntil").getAsString(),
                DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        // The timer text must hold three colon-separated numbers; "0:29:58" gives 0*3600 + 29*60 +
        // 58 = 1798 seconds.
        String[] shown = ((TextView) screen.findViewById(R.id.activation_timer)).getText().toString().split(":");
        long shownSeconds = Long.parseLong(shown[0]) * 3600 + Long.parseLong(shown[1]) * 60 + Long.parseLong(shown[2]);
        long leftSeconds = Duration.between(LocalDateTime.now(java.time.ZoneId.of("Europe/Oslo")), end).getSeconds();
        // A gap of up to 5 seconds is allowed for time passing between display and check; the
        // message shows both values.
        assertTrue(shownSeconds + " vs " + leftSeconds, Math.abs(shownSeconds - leftSeconds) <= 5);
        // The app's own offer store must mark the offer as activated too, not only the server.
        assertTrue(store(101).isActivated());
    }

    @Test
    public void offerAboveTheUsersLevelShowsTheRequiredStatusAndCountsNoUse() {
        details(103);
        confirmActivation();

        // The latest dialog is now the error and not the confirmation; its text must equal the
        // level-error string formatted with "Gullmedlem".
        assertEquals(offers.getString(R.string.bonus_program_insufficient_level_error, "Gullmedlem"),
                ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString());
        // A refused activation counts no use, so timesUsed stays 0.
        assertEquals(0, host.server.usage(pid, 103).get("timesUsed").getAsInt());
        assertFalse(store(103).isActivated());
    }

    /**
     * Reads one offer from the app's OfferStore singleton by its id.
     */
    private OfferRRO store(int offerId) {
        return OfferStore.getInstance(offers).getOffer(offerId);
    }
}
