package no.dravanor.loyaltyapp.core.api.rro;

import com.google.gson.a.a_2;
import com.google.gson.a.c_2;

import java.util.ArrayList;
import java.util.List;

public class OfferCollectionRRO extends AbstractRRO {
	@a_2
	@c_2(a = "collectionId")
	private Integer id;

	@a_2
	private String name;

	@a_2
	private List<OfferRRO> offers;

	public Integer getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/**
	 * Creates and stores the list on first use, so items callers add are kept.
	 * FavouriteOfferCollectionRRO inserts and removes through this list.
	 */
	public List<OfferRRO> getOffers() {
		if (offers == null) {
			offers = new ArrayList<OfferRRO>();
		}
		return offers;
	}
}
