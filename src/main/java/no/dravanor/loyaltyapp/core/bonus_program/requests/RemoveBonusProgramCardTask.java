/*
 * Sends a card removal request for one card id. create sets the id, and loadData registers the
 * success and failure response names before calling RequestService, but only when tryReconnect
 * returns true.
 */
package no.dravanor.loyaltyapp.core.bonus_program.requests;

import no.dravanor.loyaltyapp.core.api.RequestService;
import no.dravanor.loyaltyapp.core.util.NetworkAwareFragment;

public final class RemoveBonusProgramCardTask extends NetworkAwareFragment {


    /**
     * Held in a plain field, not in the arguments, and passed unchanged to removeBonusProgramCard.
     */
    private String cardId;


    public static RemoveBonusProgramCardTask create(String cardId) {

        final RemoveBonusProgramCardTask task = new RemoveBonusProgramCardTask();
        task.cardId = cardId;
        return task;
    }


    @Override
    protected void loadData() {

        if (tryReconnect()) {
            listenForConnect(RequestService.RESPONSE_REMOVE_BONUS_PROGRAM_CARD_SUCCESS);
            listenForDisconnect(RequestService.RESPONSE_REMOVE_BONUS_PROGRAM_CARD_FAILURE);

            RequestService.removeBonusProgramCard(getActivity().getApplicationContext(), cardId);
        }
    }
}
