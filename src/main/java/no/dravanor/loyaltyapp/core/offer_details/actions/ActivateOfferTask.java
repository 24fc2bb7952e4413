/*
 * Fragment task that asks RequestService to activate the offer passed to create(), but only when
 * tryReconnect() returns true, and first registers the activate-offer success and failure response
 * names.
 */
package no.dravanor.loyaltyapp.core.offer_details.actions;

import no.dravanor.loyaltyapp.core.api.RequestService;
import no.dravanor.loyaltyapp.core.util.NetworkAwareFragment;

public final class ActivateOfferTask extends NetworkAwareFragment {
    private Integer offerId;

    public static ActivateOfferTask create(Integer offerId) {
        ActivateOfferTask fragment = new ActivateOfferTask();
        // The id lives only in this field, not in the fragment arguments Bundle, unlike the user
        // id in GetUserTask.
        fragment.offerId = offerId;
        return fragment;
    }

    @Override protected final void loadData() {
        if (tryReconnect()) {
            listenForConnect(RequestService.RESPONSE_ACTIVATE_OFFER_SUCCESS);
            listenForDisconnect(RequestService.RESPONSE_ACTIVATE_OFFER_FAILURE);
            RequestService.activateOffer(appContext, offerId);
        }
    }
}
