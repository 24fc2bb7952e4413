/*
 * Holds the shops of a response; the list starts empty, so it stays empty when the key is absent.
 */
package no.dravanor.loyaltyapp.core.api.rro;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class ShopListRRO extends AbstractRRO {
	@Expose
	private List<ShopRRO> shops = new ArrayList<ShopRRO>();

	public List<ShopRRO> getShops() {
		return shops;
	}
}
