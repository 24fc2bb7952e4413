/*
 * One Robolectric test of the web details screen. It covers the URL and title the screen is given,
 * and the loader fragment across recreation both before and after the page finishes. It also
 * checks that a tapped link goes to an outside browser.
 */
package no.dravanor.loyaltyapp.core.web_details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import no.dravanor.loyaltyapp.AppHost;
import no.dravanor.loyaltyapp.core.R;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebDetailsTest {
    private static final String ARTICLE = "http://127.0.0.1:8765/pages/news/7";
    @Rule
    public final AppHost host = new AppHost();



    private static Object loader(android.app.Activity screen) {
        return screen.getFragmentManager().findFragmentByTag("fragment.loader");
    }

    @Test
    public void loadsTheArticleHidesTheLoaderWhenFinishedAndSendsLinksToTheBrowser() {
        android.app.Activity screen = host.open(new Intent(host.app, Activity.class)
                .putExtra("model_url", ARTICLE).putExtra("title", "Julegaver i hele senteret")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        WebView browser = (WebView) screen.findViewById(R.id.browser);
        // The shadow records the last URL loaded; it must be the model_url extra, unchanged.
        assertEquals(ARTICLE, shadowOf(browser).getLastLoadedUrl());
        assertEquals("Julegaver i hele senteret", screen.getActionBar().getTitle().toString());
        assertNotNull(loader(screen));

        // rotated before the page has finished: the restored page still hides the loader
        screen = host.recreate();
        assertNotNull(loader(screen));
        browser = (WebView) screen.findViewById(R.id.browser);
        // Reports that ARTICLE finished loading in the recreated WebView, after which the loader
        // must be gone.
        host.finishPage(browser, ARTICLE);
        assertNull(loader(screen));

        // Returning true means the WebView does not load the link itself.
        assertTrue(shadowOf(browser).getWebViewClient().shouldOverrideUrlLoading(browser, "http://127.0.0.1:8765/pages/mall"));
        host.settle();
        // host.external holds the intents sent outside the app; the first must carry the tapped
        // URL as its data.
        assertEquals("http://127.0.0.1:8765/pages/mall", host.external.get(0).getDataString());

        // rotated after the page has finished: no loader again
        assertNull(loader(host.recreate()));
    }
}
