/*
 * Registers a new user by posting phone number and password credentials plus the profile to the
 * user creation endpoint, also sending OS as "Android". The created user comes back as a UserRRO
 * and goes straight to the caller's listener, with no wrapping.
 */
package no.dravanor.loyaltyapp.core.api.requests;

import com.android.volley.Request;
import com.android.volley.Response;

import no.dravanor.loyaltyapp.core.api.ResponseListener;
import no.dravanor.loyaltyapp.core.api.rro.UserProfileRRO;
import no.dravanor.loyaltyapp.core.api.rro.UserRRO;

public class CreateUserRequest extends AbstractRequest<UserRRO> {

    public static final String PATH = "/user/create";

    public CreateUserRequest(String phoneNumber, String password, UserProfileRRO profile, ResponseListener<UserRRO> onResponse, Response.ErrorListener onError) {
        super(Request.Method.POST, PATH, UserRRO.class);
        builder.authenticateWithInternationalPhoneNumberAndPassword(phoneNumber, password);
        builder.addToPayload("OS", "Android");
        builder.addToPayload("profile", profile);
        builder.setOnResponseListener(onResponse);
        builder.setOnErrorListener(onError);
    }

}
