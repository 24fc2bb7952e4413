/*
 * Drives the bonus program screens through AppHost. Each test starts signed in as a newly
 * registered user with the bonus overview open, and most tests first register a card through the
 * web page in RegisterCardActivity. Results are checked both on screen and in the server's
 * records, which are looked up by the user's pid. Activity in this package is the bonus program's
 * own screen class, so Android's Activity is written out in full.
 */
package no.dravanor.loyaltyapp.core.bonus_program;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.ProgressBar;
import java.util.List;
import no.dravanor.loyaltyapp.AppHost;
import no.dravanor.loyaltyapp.core.R;
import no.dravanor.loyaltyapp.core.api.rro.bonus_program.UserInfoRRO;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The bonus program's overview and intro, its card list with removal, and card registration. */
@RunWith(RobolectricTestRunner.class)
public class BonusProgramTest {
    /**
     * A Visa number ending in 1111, and those last four digits reappear in the masked display
     * number.
     */
    private static final String VISA = "4111111111111111";
    @Rule
    public final AppHost host = new AppHost();
    private String pid;
    private android.app.Activity bonus;

    @Before
    public void openBonusProgram() throws Exception {
        // registerUser returns the password that signIn then uses; the server keeps the user under
        // country 47 and the local number.
        android.app.Activity offers = host.signIn("41234567", host.registerUser("41234567", "Kari", "Nordmann"));
        pid = host.server.user("47", "41234567").get("pid").getAsString();
        bonus = host.open(new Intent(offers, Activity.class));
    }


    /** Opens card registration with this button and fills in the session page. */
    private android.app.Activity registerCard(int button, String number) throws Exception {
        // The button is found by its visible text, and the screen it opens must be the card
        // registration screen.
        android.app.Activity register = host.clickText(bonus.getString(button));
        assertEquals(RegisterCardActivity.class, register.getClass());
        return host.submitWebForm((WebView) register.findViewById(R.id.browser), "Visa", number);
    }

    private List<String> shown(android.app.Activity screen) {
        return AppHost.texts(screen.getWindow().getDecorView());
    }

    @Test
    public void introForAUserWithoutCardsOverviewWithPointsAndLevelOnceTheyHaveOne() throws Exception {
        assertTrue(shown(bonus).contains(bonus.getString(R.string.bonus_program_intro)));

        // With no card yet, the getting-started button leads to registration, and the flow then
        // returns to the overview.
        android.app.Activity back = registerCard(R.string.bonus_program_get_started, VISA);

        assertEquals(Activity.class, back.getClass());
        List<String> overview = shown(back);
        // The expected text is the points string filled with the server's own figure, so the
        // overview must show exactly what the server holds.
        assertTrue(overview.contains(back.getString(R.string.bonus_program_amount_of_points, host.server.points(pid))));
        assertTrue(overview.contains("Sølvmedlem"));
    }

    @Test
    public void registeringThroughTheSessionPageAddsTheCardAndADuplicateIsRefused() throws Exception {
        registerCard(R.string.bonus_program_get_started, VISA);
        // Only the last four digits of the registered number are kept in the display number.
        assertEquals("**** **** **** 1111", host.server.cards(pid).get(0).getAsJsonObject().get("display_number").getAsString());
        host.clickText(bonus.getString(R.string.bonus_program_my_cards));

        // Registering the same number again lands on the card list with the duplicate message
        // shown as a toast, and the server still holds one card.
        android.app.Activity cards = registerCard(R.string.bonus_program_register_card, VISA);

        assertEquals(CardListActivity.class, cards.getClass());
        assertEquals(cards.getString(R.string.bonus_program_card_session_error_duplicate_message), ShadowToast.getTextOfLatestToast());
        assertEquals(1, host.server.cards(pid).size());
    }

    @Test
    public void removingACardAfterConfirmingDropsItOnTheServerAndFromTheList() throws Exception {
        registerCard(R.string.bonus_program_get_started, VISA);
        android.app.Activity cards = host.clickText(bonus.getString(R.string.bonus_program_my_cards));
        ListView list = (ListView) cards.findViewById(R.id.cards);
        assertEquals(1, list.getAdapter().getCount());

        // A tap only asks for confirmation; the card is not removed until the dialog's positive
        // button is pressed and the host has settled again.
        list.performItemClick(list.getChildAt(0), 0, 0);
        host.settle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.settle();

        assertEquals(0, host.server.cards(pid).size());
        assertEquals(0, list.getAdapter().getCount());
        // With no rows left, the list also collapses to zero height and the no-cards text shows.
        assertEquals(0, list.getLayoutParams().height);
        assertTrue(shown(cards).contains(cards.getString(R.string.bonus_program_no_cards)));
    }

    @Test
    public void fetchesARotationInterruptsStillFillTheOverviewAndTheCardList() throws Exception {
        registerCard(R.string.bonus_program_get_started, VISA);
        android.app.Activity offers = host.back();

        // Sets up a recreation for the user-info call; the trailing ? keeps it from matching the
        // cards call set up below.
        host.recreateWhenSending("/user/" + pid + "?");
        android.app.Activity overview = host.open(new Intent(offers, Activity.class));
        assertTrue(shown(overview).contains("Sølvmedlem"));

        host.recreateWhenSending("/user/" + pid + "/cards?");
        android.app.Activity cards = host.clickText(overview.getString(R.string.bonus_program_my_cards));
        assertEquals(1, ((ListView) cards.findViewById(R.id.cards)).getAdapter().getCount());
    }

    /**
     * Passes a user-info model straight to showUserInfo, without a server call. The user has 50
     * points, which is below the 100 that Basis requires, so no level is reached.
     */
    @Test
    public void aMemberBelowTheFirstLevelSeesNoMemberTypeAndAnEmptyBar() {
        ((Activity) bonus).showUserInfo(UserInfoRRO.fromJson("{\"bonus_points\": 50, \"show_intro_page\": false, "
                + "\"card_limit\": 5, \"cards\": [], \"expiring_bonus\": [], \"bonus_levels\": ["
                + "{\"name\": \"Basis\", \"member_name\": \"Basismedlem\", \"required_points\": 100},"
                + "{\"name\": \"Sølv\", \"member_name\": \"Sølvmedlem\", \"required_points\": 1000}]}"));
        host.settle();

        // Below the first level the progress bar stays at zero and the points-to-next-level text
        // still shows, but the member-type label is left out.
        assertEquals(0, ((ProgressBar) bonus.findViewById(R.id.bonus_progress)).getProgress());
        assertTrue(shown(bonus).contains(bonus.getString(R.string.bonus_program_points_to_next_level)));
        assertFalse(shown(bonus).contains(bonus.getString(R.string.bonus_program_member_type)));
    }
}
