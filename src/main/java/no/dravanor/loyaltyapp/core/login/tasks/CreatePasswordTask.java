package no.dravanor.loyaltyapp.core.login.tasks;

import no.dravanor.loyaltyapp.core.api.RequestService;
import no.dravanor.loyaltyapp.core.util.NetworkAwareFragment;

public final class CreatePasswordTask extends NetworkAwareFragment {

	private String phoneNumber;

	/**
	 * Factory that stores the phone number on a fresh task; loadData sends it unchanged, so build
	 * the task through here.
	 */
	public static CreatePasswordTask withPhoneNumber(String phoneNumber) {
		CreatePasswordTask result = new CreatePasswordTask();
		result.phoneNumber = phoneNumber;
		return result;
	}

	@Override
	public final void loadData() {
		// The request goes out only after tryReconnect() returns true.
		if (tryReconnect()) {
			listenForConnect(RequestService.RESPONSE_CREATE_PASSWORD_SUCCESS);
			listenForDisconnect(RequestService.RESPONSE_CREATE_PASSWORD_FAILURE);
			RequestService.createPassword(appContext, phoneNumber);
		}
	}
}
