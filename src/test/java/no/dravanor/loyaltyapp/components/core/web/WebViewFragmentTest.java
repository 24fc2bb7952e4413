/*
 * Checks WebViewFragment inside a bare Activity under Robolectric. The test plays the browser's
 * part by calling the view's client by hand. The first test adds the fragment, loads a page with
 * one header and checks the loading view, then finishes the page online and again with no network.
 * The second gives the URL before the fragment is attached and checks that the header still
 * reaches the WebView. It then recreates the activity and finishes the page in the new view.
 */
package no.dravanor.loyaltyapp.components.core.web;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import java.time.Duration;
import java.util.Collections;
import no.dravanor.loyaltyapp.components.core.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WebViewFragmentTest {

    @Test
    public void loadsWithHeadersThenShowsContentOnlineAndTheErrorOffline() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebViewFragment fragment = new WebViewFragment();
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        // Runs the transaction now, so the fragment's views exist before loadUrl and findViewById.
        activity.getFragmentManager().executePendingTransactions();

        // Nothing is fetched; the shadow only records the URL and headers.
        fragment.loadUrl(Uri.parse("http://127.0.0.1:8765/pages/mall"), Collections.singletonMap("X-Member", "u-1001"));

        WebView web = (WebView) activity.findViewById(R.id.contentView);
        assertEquals("http://127.0.0.1:8765/pages/mall", shadowOf(web).getLastLoadedUrl());
        assertEquals(Collections.singletonMap("X-Member", "u-1001"), shadowOf(web).getLastAdditionalHttpHeaders());
        // Until the page finishes, the loading view is shown.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loadingView).getVisibility());

        shadowOf(web).getWebViewClient().onPageFinished(web, "http://127.0.0.1:8765/pages/mall");
        // Lets anything the fragment posts after onPageFinished run, up to a second later.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.loadingView).getVisibility());

        // With no network, the same page-finished call now leads to the no-connection text in
        // place of the page.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).clearAllNetworks();
        shadowOf(web).getWebViewClient().onPageFinished(web, "http://127.0.0.1:8765/pages/mall");
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        TextView error = (TextView) activity.findViewById(R.id.errorView);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(activity.getString(R.string.no_internet_connection), error.getText().toString());
        assertEquals(View.GONE, web.getVisibility());
    }

    @Test
    public void headersGivenBeforeItIsAddedAreSentAndARotatedPageShowsWhenFinished() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        WebViewFragment fragment = new WebViewFragment();
        // Called before the fragment is attached, so the fragment must hold the URL and headers
        // until its WebView exists.
        fragment.loadUrl(Uri.parse("http://127.0.0.1:8765/pages/mall"), Collections.singletonMap("X-Member", "u-1001"));
        controller.get().getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        controller.get().getFragmentManager().executePendingTransactions();
        WebView web = (WebView) controller.get().findViewById(R.id.contentView);
        assertEquals(Collections.singletonMap("X-Member", "u-1001"), shadowOf(web).getLastAdditionalHttpHeaders());
        shadowOf(web).getWebViewClient().onPageFinished(web, "http://127.0.0.1:8765/pages/mall");

        // Destroys the activity and builds a new one; the FragmentManager restores the fragment
        // into it.
        Activity rotated = controller.recreate().get();

        WebView restored = (WebView) rotated.findViewById(R.id.contentView);
        // The restored WebView has its own client, and finishing the page on it is what clears the
        // loading view.
        shadowOf(restored).getWebViewClient().onPageFinished(restored, "http://127.0.0.1:8765/pages/mall");
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, rotated.findViewById(R.id.loadingView).getVisibility());
        assertEquals(View.VISIBLE, restored.getVisibility());
    }
}
