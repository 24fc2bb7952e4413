/*
 * Robolectric tests of how screens behave when the server is down, when it rejects the saved
 * password, and when the device goes offline and comes back. setOnline rebuilds the shadow
 * ConnectivityManager's networks, then broadcasts CONNECTIVITY_ACTION so the app hears of the
 * change. host.requestsSent is compared before and after, so an unchanged count shows that nothing
 * was sent while offline.
 */
package no.dravanor.loyaltyapp.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import no.dravanor.loyaltyapp.AppHost;
import no.dravanor.loyaltyapp.core.R;
import no.dravanor.loyaltyapp.core.api.Authenticator;
import no.dravanor.loyaltyapp.core.login.LoginActivity;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Forced sign-out on the API's credential errors; the no-internet overlay and the reload once online. */
@RunWith(RobolectricTestRunner.class)
public class ConnectivityTest {
    @Rule
    public final AppHost host = new AppHost();
    private Activity offers;

    @Before
    public void signIn() throws Exception {
        offers = host.signIn("41234567", host.registerUser("41234567", "Kari", "Nordmann"));
    }


    /** The device's network goes away or comes back, and the system says so. */
    private void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // All networks are removed first, so false leaves none and true leaves exactly one
        // connected Wi-Fi network.
        shadowOf(cm).clearAllNetworks();
        if (online) {
            shadowOf(cm).addNetwork(ShadowNetwork.newInstance(1), ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        }
        // Changing the shadow's networks sends no broadcast by itself; the app only learns of the
        // change through this one.
        host.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        host.settle();
    }

    @Test
    public void aLoadThatFailsTakesTheLoaderAwayOnEachScreen() throws Exception {
        // the member card fetches the user only when it has no name stored
        Authenticator.getInstance().setUserName(null);
        // With the server stopped, every screen's load fails.
        host.server.stop();

        for (Class<?> screen : new Class<?>[] {no.dravanor.loyaltyapp.core.offer_collections.Activity.class,
                no.dravanor.loyaltyapp.core.news_list.Activity.class, no.dravanor.loyaltyapp.core.shop_list.Activity.class,
                no.dravanor.loyaltyapp.core.mall_info.Activity.class, no.dravanor.loyaltyapp.core.member_card.Activity.class,
                no.dravanor.loyaltyapp.core.profile.Activity.class, no.dravanor.loyaltyapp.core.bonus_program.Activity.class,
                no.dravanor.loyaltyapp.core.bonus_program.CardListActivity.class}) {
            Activity front = host.open(new Intent(offers, screen));
            // The screen must still be in front: a failed load must neither close it nor move to
            // another screen.
            assertEquals(screen, front.getClass());
            // No fragment tagged fragment.loader may remain; the screen's class name serves as the
            // failure message.
            assertNull(screen.getName(), front.getFragmentManager().findFragmentByTag("fragment.loader"));
            // Each screen is closed with back before the next one opens.
            host.back();
        }
        // Starts the server again on its fixed port once every screen has been checked.
        host.server.start(no.dravanor.loyaltyapp.apiserver.ApiServer.PORT);
    }

    @Test
    public void credentialsTheServerNoLongerAcceptsSignTheUserOut() {
        // Changing the password on the server makes the app's saved password wrong without the app
        // knowing.
        host.server.user("47", "41234567").addProperty("password", "0000-changed");

        // A new launch signs in with the saved credentials; the server's credential error must
        // send the user to login and clear the password.
        Activity front = host.launch();

        assertEquals(LoginActivity.class, front.getClass());
        assertNull(Authenticator.getInstance().getPassword());
    }

    @Test
    public void offlineScreenShowsTheOverlayAndLoadsOnceTheDeviceIsBack() {
        // The device goes offline before any screen opens, so the news screen never gets a chance
        // to load.
        setOnline(false);
        // Request count before anything opens; each later comparison with it shows that nothing
        // was sent.
        int sent = host.requestsSent();

        Activity news = host.open(new Intent(offers, no.dravanor.loyaltyapp.core.news_list.Activity.class));

        // Instead of loading, the news screen shows the fragment tagged fragment.disconnected.
        assertNotNull(news.getFragmentManager().findFragmentByTag("fragment.disconnected"));
        assertEquals(sent, host.requestsSent());
        // an action while offline only says so
        host.open(new Intent(offers, no.dravanor.loyaltyapp.core.offer_details.Activity.class).putExtra("offer_id", 101).putExtra("collection_id", 1));
        host.click(R.id.action_favourite);
        assertEquals(offers.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast());
        // The favourite tap only shows the no-internet toast; the request count is still the
        // baseline.
        assertEquals(sent, host.requestsSent());
        host.back();

        // Back online: the broadcast in setOnline reaches the app before the screen opens again.
        setOnline(true);
        news = host.open(new Intent(offers, no.dravanor.loyaltyapp.core.news_list.Activity.class));

        assertNull(news.getFragmentManager().findFragmentByTag("fragment.disconnected"));
        // The grid must include the news title "Ny sushibar", which shows that the reopened screen
        // loaded from the server.
        assertTrue(AppHost.texts(news.findViewById(R.id.grid)).contains("Ny sushibar"));
    }
}
