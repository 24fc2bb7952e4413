/*
 * Fragment task that, when loadData() runs and tryReconnect() returns true, registers the
 * unlike-offer success and failure response names and then asks RequestService to unlike the offer
 * given to create().
 */
package no.dravanor.loyaltyapp.core.offer_details.actions;

import no.dravanor.loyaltyapp.core.api.RequestService;
import no.dravanor.loyaltyapp.core.util.NetworkAwareFragment;

public final class UnlikeOfferTask extends NetworkAwareFragment {
    private Integer offerId;

    public static UnlikeOfferTask create(Integer offerId) {
        UnlikeOfferTask fragment = new UnlikeOfferTask();
        // The id is kept as a field, not in the arguments Bundle.
        fragment.offerId = offerId;
        return fragment;
    }

    @Override public final void loadData() {
        if (tryReconnect()) {
            listenForConnect(RequestService.RESPONSE_UNLIKE_OFFER_SUCCESS);
            listenForDisconnect(RequestService.RESPONSE_UNLIKE_OFFER_FAILURE);
            RequestService.unlikeOffer(appContext, offerId);
        }
    }
}
