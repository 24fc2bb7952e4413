/*
 * Tests the navigation drawer from the offers screen that a newly registered user signs in to. A
 * helper opens the drawer with the Home button, finds an item by its visible title and taps it.
 * The test checks that a screen item opens its activity and leaves the drawer closed, and that the
 * web-site item hands a view intent to the browser.
 */
package no.dravanor.loyaltyapp.core.main_navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.widget.ListView;
import no.dravanor.loyaltyapp.AppHost;
import no.dravanor.loyaltyapp.core.AppConfig;
import no.dravanor.loyaltyapp.core.R;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {
    @Rule
    public final AppHost host = new AppHost();

    @Before
    public void signIn() throws Exception {
        host.signIn("41234567", host.registerUser("41234567", "Kari", "Nordmann"));
    }


    /** Opens the drawer with the Home button and chooses the item with this title. */
    private android.app.Activity choose(int title) {
        android.app.Activity screen = host.front();
        shadowOf(screen).clickMenuItem(android.R.id.home);
        host.settle();
        assertTrue(((DrawerLayout) screen.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.START));
        ListView items = (ListView) screen.findViewById(R.id.navigation_drawer);
        // Only rows the ListView has laid out are its children, so the wanted item must be visible
        // without scrolling.
        for (int i = 0; i < items.getChildCount(); i++) {
            if (AppHost.texts(items.getChildAt(i)).contains(screen.getString(title))) {
                items.performItemClick(items.getChildAt(i), i, i);
                // the screen opens only once the drawer has closed
                assertNull(shadowOf(host.app).peekNextStartedActivity());
                // Settling lets the drawer finish closing, and the screen then in front is
                // returned.
                return host.settle();
            }
        }
        // Reaching this line means no visible row showed the title, and the error names that
        // title.
        throw new AssertionError("no drawer item " + screen.getString(title));
    }

    @Test
    public void choosingAScreenOpensItAfterTheDrawerClosesAndTheWebSiteOpensInTheBrowser() {
        android.app.Activity offers = host.front();

        android.app.Activity shops = choose(R.string.shops);

        assertEquals(no.dravanor.loyaltyapp.core.shop_list.Activity.class, shops.getClass());
        assertFalse(((DrawerLayout) offers.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.START));

        choose(R.string.websites);

        // The web-site item starts no app screen; its intent is recorded in host.external, and the
        // first recorded intent is checked.
        Intent browser = host.external.get(0);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(AppConfig.mallUrl, browser.getDataString());
    }
}
