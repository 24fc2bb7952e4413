/*
 * Checks whether a phone number belongs to a registered user by posting it, with OS "Android", to
 * the default gateway. The phone number serves as the authentication. After queue() has wrapped
 * and attached the listener, the caller receives a single boolean taken from the response's isUser
 * field.
 */
package no.dravanor.loyaltyapp.core.api.requests;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.annotations.Expose;

import no.dravanor.loyaltyapp.core.api.rro.AbstractRRO;

import org.json.JSONObject;

public class UserExistsRequest extends AbstractRequest<UserExistsRequest.ResponseModel> {

    public static final String PATH = "/user/isuser";

    private ResponseListener onResponse;

    public UserExistsRequest(String phoneNumber, ResponseListener onResponse, Response.ErrorListener onError) {
        super(Request.Method.POST, PATH, ResponseModel.class);
        builder.authenticateWithInternationalPhoneNumber(phoneNumber);
        builder.addToPayload("OS", "Android");
        builder.setOnErrorListener(onError);
        this.onResponse = onResponse;
    }

    private no.dravanor.loyaltyapp.core.api.ResponseListener<ResponseModel> wrapOnResponseListener() {
        return new no.dravanor.loyaltyapp.core.api.ResponseListener<ResponseModel>() {
            @Override
            public void onResponse(ResponseModel rro, JSONObject rawJSON) {
                // Discards the raw JSON and passes on only the isUser flag, unboxed to a
                // primitive.
                onResponse.onResponse(rro.isUser());
            }
        };
    }

    @Override
    public void queue() {
        // Must run before super.queue(), since that call builds the request from the builder.
        builder.setOnResponseListener(wrapOnResponseListener());
        super.queue();
    }

    public static class ResponseModel extends AbstractRRO {
        @Expose
        private Boolean isUser;

        public boolean isUser() {
            return isUser;
        }
    }

    public interface ResponseListener {
        void onResponse(boolean exists);
    }
}
