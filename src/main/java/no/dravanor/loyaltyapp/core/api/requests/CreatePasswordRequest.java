/*
 * Asks the server to create a password for a phone number and tells the caller, as a plain
 * boolean, whether it was sent. Authentication is built from the phone number alone. The response
 * listener is only wrapped and attached in queue(), so the caller never sees the response model or
 * the raw JSON.
 */
package no.dravanor.loyaltyapp.core.api.requests;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.annotations.Expose;

import no.dravanor.loyaltyapp.core.api.rro.AbstractRRO;

import org.json.JSONObject;

public class CreatePasswordRequest extends AbstractRequest<CreatePasswordRequest.ResponseModel> {


    public static final String PATH = "/user/password/create";

    private ResponseListener onResponse;

    public CreatePasswordRequest(String phoneNumber, final ResponseListener onResponse, Response.ErrorListener onError) {
        super(Request.Method.POST, PATH, ResponseModel.class);
        builder.authenticateWithInternationalPhoneNumber(phoneNumber);
        builder.setOnErrorListener(onError);
        this.onResponse = onResponse;
    }

    private no.dravanor.loyaltyapp.core.api.ResponseListener<ResponseModel> wrapOnResponseListener() {
        return new no.dravanor.loyaltyapp.core.api.ResponseListener<ResponseModel>() {
            @Override
            public void onResponse(ResponseModel rro, JSONObject rawJSON) {
                // Uses the listener stored by the constructor and drops the raw JSON, passing on
                // only the sent flag.
                onResponse.onResponse(rro.isSent());
            }
        };
    }

    @Override
    public void queue() {
        // Has to be set before super.queue() builds the request.
        builder.setOnResponseListener(wrapOnResponseListener());
        super.queue();
    }

    public static class ResponseModel extends AbstractRRO {
        @Expose
        private Boolean sent;

        public boolean isSent() {
            return sent;
        }
    }

    public interface ResponseListener {
        void onResponse(boolean sent);
    }
}
