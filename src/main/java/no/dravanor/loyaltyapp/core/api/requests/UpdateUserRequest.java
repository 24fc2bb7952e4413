/*
 * Updates a user's profile by posting the user id and the profile's JSON form to the default
 * gateway, then tells the caller only whether the update took effect. The caller's boolean
 * listener is wrapped in queue(). There the response model's updated flag is unboxed and passed
 * on.
 */
package no.dravanor.loyaltyapp.core.api.requests;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.annotations.Expose;

import no.dravanor.loyaltyapp.core.api.rro.AbstractRRO;
import no.dravanor.loyaltyapp.core.api.rro.UserProfileRRO;

import org.json.JSONObject;

public class UpdateUserRequest extends AbstractRequest<UpdateUserRequest.ResponseModel> {

    public static final String PATH = "/user/update";

    private ResponseListener onResponse;

    public UpdateUserRequest(String pid, UserProfileRRO profile, final ResponseListener onResponse, Response.ErrorListener onError) {
        super(Request.Method.POST, PATH, ResponseModel.class);
        builder.addToPayload("pid", pid);
        // profile must not be null, because toJson() is called on it here at construction time,
        // not at queue().
        builder.addToPayload("profile", profile.toJson());
        builder.setOnErrorListener(onError);
        this.onResponse = onResponse;
    }

    private no.dravanor.loyaltyapp.core.api.ResponseListener<ResponseModel> wrapOnResponseListener() {
        return new no.dravanor.loyaltyapp.core.api.ResponseListener<ResponseModel>() {
            @Override
            public void onResponse(ResponseModel rro, JSONObject rawJSON) {
                onResponse.onResponse(rro.isUpdated());
            }
        };
    }

    @Override
    public void queue() {
        // Set before super.queue(), which builds the request from the builder.
        builder.setOnResponseListener(wrapOnResponseListener());
        super.queue();
    }

    public static class ResponseModel extends AbstractRRO {
        @Expose
        private Boolean updated;

        /**
         * Unboxes the Boolean read from the response into the primitive the listener expects.
         */
        public boolean isUpdated() {
            return updated;
        }
    }

    public interface ResponseListener {
        void onResponse(boolean updated);
    }
}
