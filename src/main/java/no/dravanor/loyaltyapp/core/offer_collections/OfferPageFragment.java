package no.dravanor.loyaltyapp.core.offer_collections;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.etsy.android.grid.StaggeredGridView;

import no.dravanor.loyaltyapp.core.R;
import no.dravanor.loyaltyapp.core.api.rro.FavouriteOfferCollectionRRO;

/**
 * Represents a page in the offer collections view pager. The page is grid of offers corresponding to the model id of
 * the collection.
 *
 */
public final class OfferPageFragment extends Fragment {
	/**
	 * The model id.
	 */
	Integer modelId;

	/*
	 * Use the onCreate state bundle to restore the collection id
	 */

	@Override
	public final void onCreate(Bundle savedState) {
		super.onCreate(savedState);
		if (savedState != null) {
			// Restores the collection id on recreation. A fresh page gets it from
			// OfferPagerAdapter.getItem(int), which sets the field directly.
			this.modelId = savedState.getInt("model_id");
		}
	}

	/*
	 * Attach and detach the offerAdapter view to the fragment
	 */

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
		View fragmentView = inflater.inflate(R.layout.fragment_offer_collections_page, container, false);
		StaggeredGridView gridView = (StaggeredGridView) fragmentView.findViewById(R.id.grid);
		// The host must be the offer collections Activity, which receives the clicks, or the cast
		// fails.
		OfferGridAdapter offerAdapter = new OfferGridAdapter((Activity) getActivity(), modelId);
		offerAdapter.setGridView(gridView);
		gridView.setAdapter(offerAdapter);
		return fragmentView;
	}

	@Override
	public final void onDestroyView() {
		StaggeredGridView gridView = (StaggeredGridView) getView().findViewById(R.id.grid);
		OfferGridAdapter offerAdapter = (OfferGridAdapter) gridView.getAdapter();
		// Undoes what the adapter set up: grid references, the listener and the broadcast
		// receivers.
		offerAdapter.setGridView(null);
		offerAdapter.listener = null;

		// Unregister the change handlers
		LocalBroadcastManager.getInstance(offerAdapter.getContext()).unregisterReceiver(offerAdapter.offerChangeReceiver);
		offerAdapter.offerChangeReceiver = null;
		// The favourites receiver exists only for the favourites collection, so the same check
		// guards unregistering it.
		if (FavouriteOfferCollectionRRO.ID.equals(offerAdapter.collectionId)) {
			LocalBroadcastManager.getInstance(offerAdapter.getContext()).unregisterReceiver(offerAdapter.favouritesChangeReceiver);
			offerAdapter.favouritesChangeReceiver = null;
		}

		super.onDestroyView();
	}

	/*
	 * Save the collection id to the onSaveInstanceState bundle
	 */

	@Override
	public final void onSaveInstanceState(Bundle saveState) {
		super.onSaveInstanceState(saveState);
		// putInt unboxes modelId, so it must be set before state is saved.
		saveState.putInt("model_id", modelId);
	}
}
