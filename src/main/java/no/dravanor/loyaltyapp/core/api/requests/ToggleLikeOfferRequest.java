/*
 * Likes or unlikes an offer by posting its id to one of two offer paths, and reports the resulting
 * like state. The constructor gives the base class an empty path. queue() later replaces the
 * endpoint with the gateway plus the path chosen by the like flag, keeping the method already set.
 * The response model accepts either a liked or an unliked flag and turns it into one boolean for
 * the caller.
 */
package no.dravanor.loyaltyapp.core.api.requests;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.annotations.Expose;

import no.dravanor.loyaltyapp.core.AppConfig;
import no.dravanor.loyaltyapp.core.api.rro.AbstractRRO;

import org.json.JSONObject;

public class ToggleLikeOfferRequest extends AbstractRequest<ToggleLikeOfferRequest.ResponseModel> {

    public static final String PATH_LIKE = "/offers/like";
    public static final String PATH_UNLIKE = "/offers/unlike";

    private ResponseListener onResponse;
    private boolean like;

    public ToggleLikeOfferRequest(Integer offerId, boolean like, final ResponseListener onResponse, Response.ErrorListener onError) {
        super(Request.Method.POST, "", ResponseModel.class);
        builder.addToPayload("offerId", offerId);
        builder.setOnErrorListener(onError);
        this.onResponse = onResponse;
        this.like = like;
    }

    private String resolvePath() {
        return this.like ? PATH_LIKE : PATH_UNLIKE;
    }

    private no.dravanor.loyaltyapp.core.api.ResponseListener<ResponseModel> wrapOnResponseListener() {
        return new no.dravanor.loyaltyapp.core.api.ResponseListener<ResponseModel>() {
            @Override
            public void onResponse(ResponseModel rro, JSONObject rawJSON) {
                onResponse.onResponse(rro.isLiked());
            }
        };
    }

    @Override
    public void queue() {
        // getMethod() reuses the POST set in the constructor, so only the URL changes: like=true
        // targets "/offers/like" and like=false targets "/offers/unlike".
        builder.setEndpoint(builder.getMethod(), AppConfig.apiGateway.concat(resolvePath()));
        builder.setOnResponseListener(wrapOnResponseListener());
        super.queue();
    }

    public static class ResponseModel extends AbstractRRO {
        @Expose
        private Boolean liked;
        @Expose
        private Boolean unliked;

        /**
         * liked takes precedence. If it is absent, unliked is inverted, and if both are missing
         * the result is false. For example, a response with only unliked=true gives false.
         */
        public boolean isLiked() {
            boolean isLiked = false;

            if (liked != null) {
                isLiked = liked;
            } else if (unliked != null) {
                isLiked = !unliked;
            }

            return isLiked;
        }
    }

    public interface ResponseListener {
        void onResponse(boolean liked);
    }
}
