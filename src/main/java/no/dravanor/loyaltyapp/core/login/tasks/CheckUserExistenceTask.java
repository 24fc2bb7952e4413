/*
 * Issues RequestService.checkUserExistence for phoneNumber only when tryReconnect() returns true,
 * registering the success code with listenForConnect and the failure code with listenForDisconnect
 * first.
 */
package no.dravanor.loyaltyapp.core.login.tasks;

import no.dravanor.loyaltyapp.core.api.RequestService;
import no.dravanor.loyaltyapp.core.util.NetworkAwareFragment;

public final class CheckUserExistenceTask extends NetworkAwareFragment {
	public String phoneNumber;

	@Override
	public final void loadData() {
		if (tryReconnect()) {
			listenForConnect(RequestService.RESPONSE_CHECK_USER_EXISTENCE_SUCCESS);
			listenForDisconnect(RequestService.RESPONSE_CHECK_USER_EXISTENCE_FAILURE);
			RequestService.checkUserExistence(appContext, phoneNumber);
		}
	}
}
