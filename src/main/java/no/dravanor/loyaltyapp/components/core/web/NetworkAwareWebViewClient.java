/*
 * Turns WebView callbacks into ContentStateListener calls: a finished page shows content when the
 * device is connected and an error otherwise, and navigations before the first connected finish
 * show loading.
 */
package no.dravanor.loyaltyapp.components.core.web;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import no.dravanor.loyaltyapp.components.networking2.NetworkStatusMonitor;

/**
 * A {@link WebViewClient} which checks network connectivity when a page finishes. Use in
 * conjunction with {@link ContentStateListener} to react to errors.
 */
public final class NetworkAwareWebViewClient extends WebViewClient {
    private final ContentStateListener listener;
    private final Context context;

    private boolean pageLoaded;

    public NetworkAwareWebViewClient(ContentStateListener listener, Context context) {
        this.listener = listener;
        this.context = context;
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        if (NetworkStatusMonitor.isNetworkConnected(context)) {
            listener.showContent();
            pageLoaded = true;
        } else {
            listener.showError();
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        // pageLoaded is set only by a connected finish and never cleared, so later navigations
        // skip the loading state; returning false lets the WebView load the URL itself.
        if (!pageLoaded) {
            listener.showLoading();
        }

        return false;
    }
}
