package no.dravanor.loyaltyapp.core.util;

import android.os.Bundle;
import android.widget.Toast;

import no.dravanor.loyaltyapp.core.R;

/**
 * A base fragment for views with data from internet.
 */
public abstract class NetworkAwareFragment extends RemovableFragment {

    @Override
    protected final void onDisconnected() {
        // Order: prepare the view, show the toast, then hand listeners an empty Bundle. The
        // reload-pending flag is set only for the length of the onDataRestored call.
        onPrepare();
        
        showDisconnected();
        if(listener != null) {
            LoyaltyApp.setReloadPending();
            listener.onDataRestored(new Bundle());
            LoyaltyApp.clearReloadPending();
        }
    }

    @Override
    protected final void showDisconnected() {
        // The toast appears only while a listener is attached and the fragment is resumed.
        if(listener != null && resumed) {
            Toast.makeText(getActivity(), ViewStyler.getFontText(getString(R.string.no_internet_connection)), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected final void hideDisconnected() {
        // Nothing to do here
    }
}
