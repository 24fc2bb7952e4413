package no.dravanor.loyaltyapp.core.login.tasks;

import no.dravanor.loyaltyapp.core.api.RequestService;
import no.dravanor.loyaltyapp.core.util.NetworkAwareFragment;

public final class LoginTask extends NetworkAwareFragment {

	public String username;
	public String password;

	@Override
	public final void loadData() {
		// username and password must be set first; no request is made unless tryReconnect()
		// returns true.
		if (tryReconnect()) {
			listenForConnect("no.dravanor.loyaltyapp.core.api.response.LOGIN_SUCCESS");
			listenForDisconnect("no.dravanor.loyaltyapp.core.api.response.LOGIN_FAILURE");
			RequestService.login(appContext, username, password);
		}
	}
}
