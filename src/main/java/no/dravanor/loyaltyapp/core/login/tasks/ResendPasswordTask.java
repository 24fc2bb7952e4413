package no.dravanor.loyaltyapp.core.login.tasks;

import no.dravanor.loyaltyapp.core.api.RequestService;
import no.dravanor.loyaltyapp.core.util.NetworkAwareFragment;

public final class ResendPasswordTask extends NetworkAwareFragment {

	private String email;

	/**
	 * Use this factory so email is set; a task built with the plain constructor would pass a null
	 * email.
	 */
	public static ResendPasswordTask withEmail(String email) {
		ResendPasswordTask result = new ResendPasswordTask();
		result.email = email;
		return result;
	}

	@Override
	public final void loadData() {
		if (tryReconnect()) {
			listenForConnect(RequestService.RESPONSE_RESEND_PASSWORD_SUCCESS);
			listenForDisconnect(RequestService.RESPONSE_RESEND_PASSWORD_FAILURE);
			RequestService.resendPassword(appContext, email);
		}
	}
}
