/*
 * Starts a bonus program card session request once tryReconnect returns true. The success and
 * failure response names are registered through listenForConnect and listenForDisconnect before
 * the request is sent.
 */
package no.dravanor.loyaltyapp.core.bonus_program.requests;

import no.dravanor.loyaltyapp.core.api.RequestService;
import no.dravanor.loyaltyapp.core.util.ConnectivityFragment;

public final class CreateCardSessionTask extends ConnectivityFragment {


    @Override
    protected void loadData() {

        if (tryReconnect()) {
            listenForConnect(RequestService.RESPONSE_CREATE_BONUS_PROGRAM_CARD_SESSION_SUCCESS);
            listenForDisconnect(RequestService.RESPONSE_CREATE_BONUS_PROGRAM_CARD_SESSION_FAILURE);

            // The request gets the application context rather than the activity.
            RequestService.createBonusProgramCardSession(getActivity().getApplicationContext());
        }
    }
}
