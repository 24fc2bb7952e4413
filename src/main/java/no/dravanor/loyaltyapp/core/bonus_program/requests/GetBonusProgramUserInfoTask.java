/*
 * Requests the bonus program user info when tryReconnect returns true. The success and failure
 * response names are registered before RequestService is called with the application context.
 */
package no.dravanor.loyaltyapp.core.bonus_program.requests;

import no.dravanor.loyaltyapp.core.api.RequestService;
import no.dravanor.loyaltyapp.core.util.RemovableFragment;

public final class GetBonusProgramUserInfoTask extends RemovableFragment {


    @Override
    protected void loadData() {

        if (tryReconnect()) {
            listenForConnect(RequestService.RESPONSE_GET_BONUS_PROGRAM_SUCCESS);
            listenForDisconnect(RequestService.RESPONSE_GET_BONUS_PROGRAM_FAILURE);

            RequestService.getBonusProgramUserInfo(getActivity().getApplicationContext());
        }
    }
}
