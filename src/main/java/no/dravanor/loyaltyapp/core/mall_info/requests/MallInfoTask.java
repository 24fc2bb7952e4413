/*
 * Fragment task that requests one shopping mall by the id given to forMall. Once a connection
 * attempt succeeds, it listens for the mall success and failure responses and then starts the
 * request through RequestService.
 */
package no.dravanor.loyaltyapp.core.mall_info.requests;

import no.dravanor.loyaltyapp.core.api.RequestService;
import no.dravanor.loyaltyapp.core.util.ConnectivityFragment;

public final class MallInfoTask extends ConnectivityFragment
{
	private String mallId;

	public static MallInfoTask forMall(String mall)
	{
		MallInfoTask task = new MallInfoTask();
		task.mallId = mall;
		return task;
	}

	@Override
	protected final void loadData()
	{
		// If tryReconnect fails, it returns early: no listeners are registered and no request is
		// sent.
		if (!tryReconnect())
		{
			return;
		}

		listenForConnect(RequestService.RESPONSE_GET_SHOPPING_MALL_SUCCESS);
		listenForDisconnect(RequestService.RESPONSE_GET_SHOPPING_MALL_FAILURE);

		RequestService.getShoppingMall(getActivity().getApplicationContext(), mallId);
	}

}
