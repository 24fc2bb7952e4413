/*
 * Fetches the shop list: when tryReconnect allows it, it listens for the success and failure
 * responses of the shop list request, then starts that request through RequestService with the
 * application context.
 */
package no.dravanor.loyaltyapp.core.shop_list.fetch;

import no.dravanor.loyaltyapp.core.api.RequestService;
import no.dravanor.loyaltyapp.core.util.ConnectivityFragment;

/**
 * {@link ConnectivityFragment} for getting the list of shops.
 */
public final class GetShopListFragment extends ConnectivityFragment {
	@Override
	protected void loadData() {
		if (tryReconnect()) {
			listenForConnect(RequestService.RESPONSE_GET_SHOP_LIST_SUCCESS);
			listenForDisconnect(RequestService.RESPONSE_GET_SHOP_LIST_FAILURE);
			RequestService.getShopList(this.getActivity().getApplicationContext());
		}
	}
}
