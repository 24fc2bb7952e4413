package no.dravanor.loyaltyapp.core.api.requests;

import com.android.volley.Response;

import no.dravanor.loyaltyapp.core.api.ResponseListener;
import no.dravanor.loyaltyapp.core.api.rro.UserProfileRRO;
import no.dravanor.loyaltyapp.core.api.rro.UserRRO;

public class CreateUserRequest extends AbstractRequest<UserRRO> {

    public static final String PATH = "/user/create";

    public CreateUserRequest(String dsafePid, String password, UserProfileRRO profile, ResponseListener<UserRRO> onResponse, Response.ErrorListener onError) {
        super(1, PATH, UserRRO.class);
        builder.authenticateWithInternationalPhoneNumberAndPassword(dsafePid, password);
        builder.addToPayload("OS", "Android");
        builder.addToPayload("profile", profile);
        builder.setOnResponseListener(onResponse);
        builder.setOnErrorListener(onError);
    }

}
