/*
 * Fragment task that, when loadData() runs and tryReconnect() returns true, registers the
 * like-offer success and failure responses and then sends a like request for the offer given to
 * create().
 */
package no.dravanor.loyaltyapp.core.offer_details.actions;

import no.dravanor.loyaltyapp.core.api.RequestService;
import no.dravanor.loyaltyapp.core.util.NetworkAwareFragment;

public final class LikeOfferTask extends NetworkAwareFragment {
    private Integer offerId;

    public static LikeOfferTask create(Integer offerId) {
        LikeOfferTask fragment = new LikeOfferTask();
        // The id is held in a plain field rather than in the arguments Bundle.
        fragment.offerId = offerId;
        return fragment;
    }

    @Override public final void loadData() {
        if (tryReconnect()) {
            listenForConnect(RequestService.RESPONSE_LIKE_OFFER_SUCCESS);
            listenForDisconnect(RequestService.RESPONSE_LIKE_OFFER_FAILURE);
            RequestService.likeOffer(appContext, offerId);
        }
    }
}
