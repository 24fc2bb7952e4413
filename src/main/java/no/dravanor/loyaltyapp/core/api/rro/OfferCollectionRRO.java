/*
 * A named group of offers whose id is read from the collectionId key.
 */
package no.dravanor.loyaltyapp.core.api.rro;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class OfferCollectionRRO extends AbstractRRO {
	@Expose
	@SerializedName("collectionId")
	private Integer id;

	@Expose
	private String name;

	@Expose
	private List<OfferRRO> offers;

	public Integer getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/**
	 * Creates and keeps an empty list on first need, so callers, including
	 * FavouriteOfferCollectionRRO, can change the returned list in place.
	 */
	public List<OfferRRO> getOffers() {
		if (offers == null) {
			offers = new ArrayList<OfferRRO>();
		}
		return offers;
	}
}
