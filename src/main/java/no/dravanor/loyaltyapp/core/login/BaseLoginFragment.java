/*
 * Shared base for the login fragments. Its static helpers copy non-null phone number, password,
 * user id, birth date and user name into the Authenticator singleton, and turn a phone number into
 * a plain digit string. Its instance methods track one request at a time with a progress dialog:
 * startRequest sets the flag and shows the dialog, and resetState clears the flag and the pending
 * request and hides the dialog. A new dialog replaces the old one rather than stacking on it, and
 * the dialog is dismissed on detach. A non-null pendingRequest is written into the saved instance
 * state.
 */
package no.dravanor.loyaltyapp.core.login;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.Bundle;

import com.google.i18n.phonenumbers.Phonenumber;

import java.util.Date;

import no.dravanor.loyaltyapp.core.api.Authenticator;
import no.dravanor.loyaltyapp.core.util.PhoneNumberParser;

/**
 * Provides common functionality for fragments which take part in logging in.
 */
public abstract class BaseLoginFragment extends Fragment {

    protected boolean requestInProgress = false;
    public String pendingRequest = null;

    protected ProgressDialog progressDialog;

    /**
     * Each argument is optional. A null leaves the matching Authenticator value as it was, so a
     * caller can update one credential without clearing the others.
     */
    protected static void saveCredentials(final String phoneNumber, final String password, final String userId) {
        final Authenticator auth = Authenticator.getInstance();
        if (phoneNumber != null) {
            auth.setInternationalPhoneNumber(phoneNumber);
        }

        if (password != null) {
            auth.setPassword(password);
        }

        if (userId != null) {
            auth.setUserId(userId);
        }

    }

    public static void saveBirthDate(final Date birthDate) {
        final Authenticator auth = Authenticator.getInstance();

        if (birthDate != null) {
            auth.setUserBirthDay(birthDate);
        }
    }

    /**
     * Returns the country code followed by the national number, with no separator or plus sign.
     * For example, country code 44 and national number 20123456 give "4420123456". Both parser
     * exceptions are caught and leave number as null, so ambiguous or invalid input returns null.
     */
    protected static String formatPhoneNumber(String phoneNumber) {
        String formattedNumber = null;

        PhoneNumberParser parser = PhoneNumberParser.create();
        Phonenumber.PhoneNumber number = null;
        try {
            number = parser.parse(phoneNumber);
        } catch (PhoneNumberParser.AmbiguousNumberException e) {
        } catch (PhoneNumberParser.InvalidNumberException e) {
        }

        if (number != null) {
            // country code followed by the national number
            formattedNumber = String.valueOf(number.getCountryCode()).concat(String.valueOf(number.getNationalNumber()));
        }

        return formattedNumber;
    }

    public static void saveUserName(final String name) {
        final Authenticator auth = Authenticator.getInstance();
        if (name != null) {
            auth.setUserName(name);
        }
    }

    public void resetState() {
        requestInProgress = false;
        pendingRequest = null;
        dismissProgress();
    }

    protected final void startRequest(final String message) {
        requestInProgress = true;

        // show progress dialog
        showProgress(message);
    }

    public final void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public final void showProgress(final String message) {
        dismissProgress();
        progressDialog = ProgressDialog.show(getActivity(), "", message);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        dismissProgress();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (pendingRequest != null) {
            outState.putString("no.dravanor.loyaltyapp.core.getting_started.PENDING_REQUEST", pendingRequest);
        }
    }

}
