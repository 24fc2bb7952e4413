package no.dravanor.loyaltyapp.core.offer_collections;

import android.view.View;

/**
 * Forwards click events on an offer grid item to the adapter's listener.
 *
 */
final class ItemClickHandler implements View.OnClickListener {
	/**
	 * The adapter to call the click event method on.
	 */
	final OfferGridAdapter adapter;
	/**
	 * The model id to pass to the click event method.
	 */
	final Integer offerId;

	/**
	 * Constructs an item click handler.
	 */
	ItemClickHandler(OfferGridAdapter adapter, Integer offerId) {
		this.adapter = adapter;
		this.offerId = offerId;
	}

	@Override
	public final void onClick(View view) {
		// OfferPageFragment.onDestroyView clears the listener, so clicks after that are dropped
		// instead of reaching the activity.
		if (adapter.listener != null) {
			adapter.listener.onOfferClick(offerId, adapter.collectionId);
		}
	}
}
