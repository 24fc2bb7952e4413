/*
 * Shows the terms and conditions page by loading the terms URL string into a WebView.
 */
package no.dravanor.loyaltyapp.core.login;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import no.dravanor.loyaltyapp.core.R;

/**
 * This {@link Fragment} displays the terms and conditions document from its URL.
 */
public final class TermsWebFragment extends Fragment {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment instance is kept when the activity is recreated, but its view is not.
        // onViewCreated therefore runs again and loads the URL again after each recreation.
        setRetainInstance(true);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_terms_and_conditions_web, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        WebView webView = (WebView) view.findViewById(R.id.browser);
        webView.loadUrl(getString(R.string.terms_and_conditions_url));
    }

}
