/*
 * Fragment task that, when loadData() runs and tryReconnect() returns true, sends the id and
 * profile from its public fields to RequestService.updateUser, listening for the update success
 * and failure responses.
 */
package no.dravanor.loyaltyapp.core.profile.requests;

import no.dravanor.loyaltyapp.core.api.RequestService;
import no.dravanor.loyaltyapp.core.api.rro.UserProfileRRO;
import no.dravanor.loyaltyapp.core.util.NetworkAwareFragment;

public final class UpdateUserTask extends NetworkAwareFragment {
    /**
     * Both fields must be set before the task is attached, as EditProfileFragment.submitUpdate()
     * does.
     */
    public String userId;
    public UserProfileRRO profile;

    @Override protected final void loadData() {
        if (tryReconnect()) {
            listenForConnect(RequestService.RESPONSE_UPDATE_USER_SUCCESS);
            listenForDisconnect(RequestService.RESPONSE_UPDATE_USER_FAILURE);
            RequestService.updateUser(appContext, userId, profile);
        }
    }
}
