package no.dravanor.loyaltyapp.core.login.tasks;

import no.dravanor.loyaltyapp.core.api.RequestService;
import no.dravanor.loyaltyapp.core.api.rro.UserProfileRRO;
import no.dravanor.loyaltyapp.core.util.ConnectivityFragment;

public final class CreateUserTask extends ConnectivityFragment {

	public String phoneNumber;
	public String password;
	public UserProfileRRO profile;

	@Override
	protected final void loadData() {
		// phoneNumber, password and profile must be assigned before loadData runs; they are passed to
		// createUser as they stand.
		if (tryReconnect()) {
			listenForConnect(RequestService.RESPONSE_CREATE_USER_SUCCESS);
			listenForDisconnect(RequestService.RESPONSE_CREATE_USER_FAILURE);
			RequestService.createUser(appContext, phoneNumber, password, profile);
		}
	}
}
