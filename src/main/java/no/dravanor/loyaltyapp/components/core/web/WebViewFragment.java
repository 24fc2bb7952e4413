/*
 * Hosts a WebView with a progress bar and an error text, switching between them through
 * ViewStateAnimator as NetworkAwareWebViewClient reports load progress via the
 * ContentStateListener methods. The fragment is retained, so the URL, headers and web view client
 * survive activity recreation while the views are inflated again. A loadUrl call made before
 * onViewCreated is stored and replayed once the views exist. WebView state is saved into the
 * fragment's state bundle and restored when the view is recreated.
 */
package no.dravanor.loyaltyapp.components.core.web;

import android.app.Fragment;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import no.dravanor.loyaltyapp.components.common.ui.view.BrandedProgressBar;
import no.dravanor.loyaltyapp.components.core.R;
import no.dravanor.loyaltyapp.components.mvp.animation.ViewStateAnimator;

/**
 * Fragment which handles all the logic required to show a WebView.
 */
public final class WebViewFragment extends Fragment implements ContentStateListener {
    private Uri url;
    private Map<String, String> headers;
    private boolean pendingLoad = false;
    private TextView errorView;
    private BrandedProgressBar loadingView;
    private WebView webView;
    private WebViewClient webViewClient;

    @Override
    public final void showLoading() {
        // isAdded guards against client callbacks arriving after the fragment is detached; the
        // visibility check skips the reset when the progress bar is already shown.
        if (isAdded() && loadingView.getVisibility() != View.VISIBLE) {
            ViewStateAnimator.showLoading(loadingView, webView, errorView);
        }
    }

    @Override
    public final void showContent() {
        if (isAdded()) {
            ViewStateAnimator.showContent(loadingView, webView, errorView);
        }
    }

    @Override
    public final void showError() {
        if (isAdded()) {
            ViewStateAnimator.showError(loadingView, webView, errorView);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRetainInstance(true);
        // Keeps headers non-null when loadUrl has not been called yet; a retained instance keeps
        // any map set earlier.
        if (headers == null) headers = new HashMap<>();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_webview, container, false);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (webView != null) {
            webView.saveState(outState);
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        errorView = (TextView) view.findViewById(R.id.errorView);
        loadingView = (BrandedProgressBar) view.findViewById(R.id.loadingView);
        webView = (WebView) view.findViewById(R.id.contentView);

        errorView.setText(R.string.no_internet_connection);
        // Only a recreated view has a bundle; restoreState brings back the WebView state that
        // onSaveInstanceState wrote into it.
        if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
        }
        {
            // Reuses the client across view recreation, since the retained fragment keeps it; it
            // holds the application context, which outlives each activity.
            if (webViewClient == null) {
                webViewClient = new NetworkAwareWebViewClient(this, getActivity().getApplicationContext());
            }

            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setBuiltInZoomControls(false);
            webView.getSettings().setDisplayZoomControls(false);

            webView.setWebViewClient(webViewClient);
        }

        if (pendingLoad) {
            // Replaces a null URL or header map with empty defaults so the replayed load gets
            // non-null arguments.
            if (url == null) url = Uri.EMPTY;
            if (headers == null) headers = Collections.emptyMap();
            showLoading();
            if (webView != null) {
                webView.loadUrl(url.toString(), headers);
            }

        }
    }

    /**
     * Loads the page with these request headers: at once when the view exists, otherwise once
     * onViewCreated has run.
     */
    public final void loadUrl(Uri url, Map<String, String> headers) {
        this.url = url;
        this.headers = headers;
        // A null webView means onViewCreated has not run yet, so the request is only stored and
        // onViewCreated performs it; otherwise loading is shown and the page is requested right
        // away.
        pendingLoad = webView == null;
        if (!pendingLoad) {
            showLoading();
            webView.loadUrl(url.toString(), headers);
        }
    }

    @Override
    public final void setRetainInstance(boolean retain) {
        super.setRetainInstance(retain);
    }
}
