package no.dravanor.loyaltyapp.core.login.tasks;

import no.dravanor.loyaltyapp.core.api.RequestService;
import no.dravanor.loyaltyapp.core.util.NetworkAwareFragment;

public final class ResendPasswordTask extends NetworkAwareFragment {

	private String phoneNumber;

	/**
	 * Use this factory so the phone number is set; a task built with the plain constructor would
	 * pass a null number.
	 */
	public static ResendPasswordTask withPhoneNumber(String phoneNumber) {
		ResendPasswordTask result = new ResendPasswordTask();
		result.phoneNumber = phoneNumber;
		return result;
	}

	@Override
	public final void loadData() {
		if (tryReconnect()) {
			listenForConnect(RequestService.RESPONSE_RESEND_PASSWORD_SUCCESS);
			listenForDisconnect(RequestService.RESPONSE_RESEND_PASSWORD_FAILURE);
			RequestService.resendPassword(appContext, phoneNumber);
		}
	}
}
