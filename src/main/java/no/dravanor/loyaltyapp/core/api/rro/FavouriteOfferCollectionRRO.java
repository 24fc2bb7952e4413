/*
 * Keeps the user's liked offers as an offer collection with the fixed id 0, listening for
 * likedByUser changes fired by OfferRRO.setLikedByUser. A change to true inserts the offer in
 * position order, and a change to false removes it and remembers it in lastRemoved until the next
 * insertion.
 */
package no.dravanor.loyaltyapp.core.api.rro;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import no.dravanor.loyaltyapp.core.R;
import no.dravanor.loyaltyapp.core.util.LoyaltyApp;

public class FavouriteOfferCollectionRRO extends OfferCollectionRRO implements PropertyChangeListener {
	public static final Integer ID = 0;

	public static final String OBSERVED_PROPERTY_NAME = "likedByUser";

	private String name;

	/**
	 * This property is used for keeping track on a removed offer when it gets unlike.
	 */
	private OfferRRO lastRemoved;

	/**
	 * Inserts the offer at its sorted position.
	 *
	 * @param offer Instance of OfferRRO to add
	 */
	public void addOffer(OfferRRO offer) {
		insertOfferSorted(offer);
		lastRemoved = null;
	}

	/**
	 * Counts the offers that order at or before the new one, so ties go after existing entries:
	 * with positions 1, 3, 5, inserting 3 gives index 2.
	 */
	private synchronized void insertOfferSorted(OfferRRO offer) {
		int index = 0;
		for (OfferRRO other : getOffers()) {
			if (other.compareTo(offer) <= 0) {
				index++;
			}
		}
		getOffers().add(index, offer);
		lastRemoved = null;
	}

	public void clearOffers() {
		getOffers().clear();
	}

	@Override
	public Integer getId() {
		return ID;
	}

	public OfferRRO getLastRemoved() {
		return lastRemoved;
	}

	/**
	 * Loads the localized label on the first call and caches it.
	 */
	@Override
	public String getName() {
		if (name == null) {
			name = LoyaltyApp.getInstance().getString(R.string.favourites);
		}
		return name;
	}

	public boolean isEmpty() {
		return getOffers().isEmpty();
	}

	private void removeOffer(OfferRRO offer) {
		getOffers().remove(offer);
		lastRemoved = offer;
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		if (OBSERVED_PROPERTY_NAME.equals(event.getPropertyName())) {
			// Filter out false change events
			if (event.getNewValue() == event.getOldValue()) {
				return;
			}

			// The event source must be an OfferRRO, since it is cast directly.
			OfferRRO offer = (OfferRRO) event.getSource();
			if ((Boolean) event.getNewValue()) {
				addOffer(offer);
			} else {
				removeOffer(offer);
			}
		}
	}
}
