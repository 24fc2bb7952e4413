/*
 * Looks up a user by posting the given id under the payload key "pid" to the default gateway with
 * default authentication. The UserRRO goes straight to the caller's listener.
 */
package no.dravanor.loyaltyapp.core.api.requests;

import com.android.volley.Request;
import com.android.volley.Response;

import no.dravanor.loyaltyapp.core.api.ResponseListener;
import no.dravanor.loyaltyapp.core.api.rro.UserRRO;

public class GetUserRequest extends AbstractRequest<UserRRO> {

    public static final String PATH = "/user/get";

    public GetUserRequest(String userId, ResponseListener<UserRRO> onResponse, Response.ErrorListener onError) {
        super(Request.Method.POST, PATH, UserRRO.class);
        builder.addToPayload("pid", userId);
        builder.setOnResponseListener(onResponse);
        builder.setOnErrorListener(onError);
    }
}
