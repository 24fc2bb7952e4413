package no.dravanor.loyaltyapp.core.login.tasks;

import no.dravanor.loyaltyapp.core.api.RequestService;
import no.dravanor.loyaltyapp.core.util.NetworkAwareFragment;

public final class LoginTask extends NetworkAwareFragment {

	public String phoneNumber;
	public String password;

	@Override
	public final void loadData() {
		// phoneNumber and password must be set first; no request is made unless tryReconnect()
		// returns true.
		if (tryReconnect()) {
			listenForConnect(RequestService.RESPONSE_LOGIN_SUCCESS);
			listenForDisconnect(RequestService.RESPONSE_LOGIN_FAILURE);
			RequestService.login(appContext, phoneNumber, password);
		}
	}
}
