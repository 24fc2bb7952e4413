/*
 * Logs a user in by posting phone number and password credentials, plus OS "Android", to the login
 * endpoint on the default gateway. The resulting UserRRO goes unchanged to the caller's listener.
 */
package no.dravanor.loyaltyapp.core.api.requests;

import com.android.volley.Request;
import com.android.volley.Response;

import no.dravanor.loyaltyapp.core.api.ResponseListener;
import no.dravanor.loyaltyapp.core.api.rro.UserRRO;

public class LoginRequest extends AbstractRequest<UserRRO> {

    public static final String PATH = "/user/login";

    public LoginRequest(String phoneNumber, String password, ResponseListener<UserRRO> onResponse, Response.ErrorListener onError) {
        super(Request.Method.POST, PATH, UserRRO.class);
        builder.authenticateWithInternationalPhoneNumberAndPassword(phoneNumber, password);
        builder.addToPayload("OS", "Android");
        builder.setOnResponseListener(onResponse);
        builder.setOnErrorListener(onError);
    }
}
