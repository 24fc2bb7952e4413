/*
 * Shows the terms and conditions as HTML read from an app asset. The asset path is the part of the
 * terms URL string after "asset/". If the URL is blank or the asset can't be read, the plain text
 * from a string resource is shown instead.
 */
package no.dravanor.loyaltyapp.core.login;

import android.app.Fragment;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;

import no.dravanor.loyaltyapp.core.R;

/**
 * This {@link Fragment} displays the terms and conditions document.
 */
public final class TermsFragment extends Fragment {

    /**
     * Decodes the whole stream as UTF-8, reading up to 4096 chars at a time until read returns -1,
     * and returns everything joined into one string.
     */
    private static String readStream(InputStream inputStream) throws IOException {
        final char[] buffer = new char[4096];
        InputStreamReader in = new InputStreamReader(inputStream, "UTF8");
        StringWriter out = new StringWriter();
        int read;
        do {
            read = in.read(buffer, 0, buffer.length);
            if (-1 == read) break;
            out.write(buffer, 0, read);
        } while (true);
        return out.toString();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_terms_and_conditions, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView termsText = (TextView) view.findViewById(R.id.terms_and_conditions);

        try {
            String url = getString(R.string.terms_and_conditions_url);
            // A blank URL is thrown as an IOException so it takes the same fallback path as a
            // failed read.
            if (TextUtils.isEmpty(url)) throw new IOException("url for terms and conditions assets is blank");
            String assetPath = url.split("asset/", 2)[1];
            termsText.setText(Html.fromHtml(readStream(getActivity().getAssets().open(assetPath))));
        } catch (IOException e) {
            termsText.setText(getString(R.string.terms_and_conditions_content));
        }
    }

}
