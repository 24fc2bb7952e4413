package no.dravanor.loyaltyapp.core.api.rro;

import com.google.gson.a.a_2;

import java.util.ArrayList;
import java.util.List;

public class ShopListRRO extends AbstractRRO {
	/**
	 * Starts as an empty list, so an instance that never receives shops returns an empty list.
	 */
	@a_2
	private List<ShopRRO> shops = new ArrayList<ShopRRO>();

	public List<ShopRRO> getShops() {
		return shops;
	}
}
