/*
 * Fragment task that refreshes the active offers: once tryReconnect succeeds, it maps the success
 * reply to listenForConnect and the failure reply to listenForDisconnect, then starts the request
 * through RequestService.
 */
package no.dravanor.loyaltyapp.core.offer_collections.active_offers;

import no.dravanor.loyaltyapp.core.api.RequestService;
import no.dravanor.loyaltyapp.core.util.ConnectivityFragment;

/**
 * Task for refreshing active offers from the API.
 */
final public class RefreshActiveOffersTask extends ConnectivityFragment {
    @Override
    protected final void loadData() {
        if (tryReconnect()) {
            listenForConnect(RequestService.RESPONSE_GET_ACTIVE_OFFERS_SUCCESS);
            listenForDisconnect(RequestService.RESPONSE_GET_ACTIVE_OFFERS_FAILURE);
            RequestService.refreshActiveOffers(appContext);
        }
    }
}
