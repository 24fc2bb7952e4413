/*
 * Displays the no-internet-connection layout as a fragment with no other behavior. The layout is
 * inflated without attaching it to the container.
 */
package no.dravanor.loyaltyapp.core;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class NoInternetFragment extends Fragment {

	public NoInternetFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_no_internet_connection, container, false);
	}
}
