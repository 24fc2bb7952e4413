/*
 * Keeps one process-wide store of offer collections, an id index of their offers, the current user
 * and a favourites collection. loadCollections replaces the data, numbers and tags the offers, and
 * schedules deactivation for activated ones. It then rebuilds favourites from liked offers and
 * registers favourites as a property listener on each offer. Until a collection list is loaded,
 * collection lookups return empty lists.
 */
package no.dravanor.loyaltyapp.core;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import no.dravanor.loyaltyapp.core.api.rro.FavouriteOfferCollectionRRO;
import no.dravanor.loyaltyapp.core.api.rro.OfferCollectionListRRO;
import no.dravanor.loyaltyapp.core.api.rro.OfferCollectionRRO;
import no.dravanor.loyaltyapp.core.api.rro.OfferRRO;
import no.dravanor.loyaltyapp.core.api.rro.UserRRO;

public final class OfferStore {
	private static OfferStore instance;
	private OfferCollectionListRRO collectionList;
	private HashMap<Integer, OfferRRO> offersById = new HashMap<>();
	private Context context;

	public UserRRO user;
	public FavouriteOfferCollectionRRO favourites = new FavouriteOfferCollectionRRO();

	private OfferStore(Context context) {
		this.context = context;
	}

	/**
	 * The first caller's context is kept for the store's lifetime; contexts passed later are
	 * ignored.
	 */
	public static synchronized OfferStore getInstance(Context context) {
		if (instance == null) {
			instance = new OfferStore(context);
		}
		return instance;
	}

	public synchronized Boolean isLoaded() {
		return collectionList != null;
	}

	public OfferRRO getOffer(Integer offerId) {
		return offersById.get(offerId);
	}

	public synchronized void loadCollections(OfferCollectionListRRO collectionList) {
		this.collectionList = collectionList;
		this.offersById.clear();
		// Positions run on across collections: collections of 3 and 2 offers give 1-3 and 4-5; a
		// duplicate id keeps the later offer in the index.
		int position = 1;
		for (OfferCollectionRRO collection : getCollections()) {
			for (OfferRRO offer : collection.getOffers()) {
				offer.setCollectionId(collection.getId());
				offer.setPosition(position);
				offersById.put(offer.getId(), offer);
				position++;
			}
		}
		// Deactivation is scheduled in a second pass, after every offer has its collection id and
		// position.
		for (OfferCollectionRRO collection : getCollections()) {
			for (OfferRRO offer : collection.getOffers()) {
				if (offer.isActivated()) {
					offer.scheduleDeactivation(context);
				}
			}
		}
		// Favourites is refilled from the new index; it listens on every offer, liked or not, in
		// the map's unspecified order.
		this.favourites.clearOffers();
		for (OfferRRO offer : this.offersById.values()) {
			if (offer.isLikedByUser()) {
				this.favourites.addOffer(offer);
			}
			offer.addPropertyListener(this.favourites);
		}
	}

	public synchronized void setUser(UserRRO user) {
		this.user = user;
	}

	public List<OfferCollectionRRO> getCollections() {
		if (collectionList != null) {
			return collectionList.getCollections();
		} else {
			return new ArrayList<>();
		}
	}

	public List<OfferRRO> getOffersInCollection(Integer groupId) {
		OfferCollectionRRO collection;
		// The favourites id is checked first, so it always resolves to favourites; an unknown id
		// yields a new empty list.
		if (FavouriteOfferCollectionRRO.ID.equals(groupId)) {
			// special group for liked offers
			collection = this.favourites;
		} else {
			// normal offer group
			collection = null;
			for (OfferCollectionRRO potentialGroup : getCollections()) {
				if (potentialGroup.getId().equals(groupId)) {
					collection = potentialGroup;
					break;
				}
			}
		}

		if (collection != null) {
			return collection.getOffers();
		} else {
			return new ArrayList<>();
		}
	}
}
