package no.dravanor.loyaltyapp.core.login;

/**
 * Lets the form's submit action call the registration fragment's submit(), which validates the
 * form before sending it.
 */
final class SubmitAction implements Runnable {

    final RegistrationFragment registrationFragment;

    SubmitAction(RegistrationFragment registrationFragment) {
        this.registrationFragment = registrationFragment;
    }

    @Override
    public final void run() {
        registrationFragment.submit();
    }
}
