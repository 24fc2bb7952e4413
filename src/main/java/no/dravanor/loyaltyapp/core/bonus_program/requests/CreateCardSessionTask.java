package no.dravanor.loyaltyapp.core.bonus_program.requests;

import no.dravanor.loyaltyapp.core.api.RequestService;
import no.dravanor.loyaltyapp.core.util.ConnectivityFragment;

public final class CreateCardSessionTask extends ConnectivityFragment {


    @Override
    protected void loadData() {

        // Success and failure actions are registered before the request starts, so a quick reply
        // is not missed.
        if (tryReconnect()) {
            listenForConnect("no.dravanor.loyaltyapp.core.api.response.CREATE_BONUS_PROGRAM_CARD_SESSION_SUCCESS");
            listenForDisconnect("no.dravanor.loyaltyapp.core.api.response.CREATE_BONUS_PROGRAM_CARD_SESSION_FAILURE");

            RequestService.createBonusProgramCardSession(getActivity().getApplicationContext());
        }
    }
}
