/*
 * Holds the offer collections of a response.
 */
package no.dravanor.loyaltyapp.core.api.rro;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class OfferCollectionListRRO extends AbstractRRO {
	@Expose
	private List<OfferCollectionRRO> collections;

	/**
	 * When none were received, a new empty list is returned and not stored, so items added to it
	 * are lost.
	 */
	public List<OfferCollectionRRO> getCollections() {
		return collections == null ? new ArrayList<OfferCollectionRRO>() : collections;
	}
}
