/*
 * Posts an offer id to the default gateway to activate the offer, and reports back when the
 * activation ends. The caller's single-argument listener is kept in a field and only wrapped into
 * a builder listener in queue(). The wrapper parses the response model's date string into a Date
 * before handing it on.
 */
package no.dravanor.loyaltyapp.core.api.requests;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.annotations.Expose;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import no.dravanor.loyaltyapp.core.api.rro.AbstractRRO;

import org.json.JSONObject;

public class ActivateOfferRequest extends AbstractRequest<ActivateOfferRequest.ResponseModel> {

    public static final String PATH = "/offers/useoffer";

    private ResponseListener onResponse;

    public ActivateOfferRequest(Integer offerId, ResponseListener onResponse, Response.ErrorListener onError) {
        super(Request.Method.POST, PATH, ResponseModel.class);
        builder.addToPayload("offerId", offerId);
        builder.setOnErrorListener(onError);
        this.onResponse = onResponse;
    }

    private no.dravanor.loyaltyapp.core.api.ResponseListener<ResponseModel> wrapOnResponseListener() {
        return new no.dravanor.loyaltyapp.core.api.ResponseListener<ResponseModel>() {
            @Override
            public void onResponse(ResponseModel rro, JSONObject rawJSON) {
                onResponse.onResponse(rro.getActivatedUntil());
            }
        };
    }

    @Override
    public void queue() {
        // Must come before super.queue(), which builds the request from the builder.
        builder.setOnResponseListener(wrapOnResponseListener());
        super.queue();
    }

    public static class ResponseModel extends AbstractRRO {

        @Expose
        private String activatedUntil;

        /**
         * Makes a new formatter on each call because SimpleDateFormat keeps mutable state. The
         * text is read as Oslo local time in the form year-month-day hour:minute:second.
         */
        public Date getActivatedUntil() {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            sdf.setTimeZone(TimeZone.getTimeZone("Europe/Oslo"));

            Date activatedUntil = null;
            try {
                activatedUntil = sdf.parse(this.activatedUntil);
            } catch (ParseException e) {
                // Text that does not match the pattern leaves the result null, so the listener can
                // receive a null Date.
                e.printStackTrace();
            }
            return activatedUntil;
        }
    }

    public interface ResponseListener {
        void onResponse(Date activatedUntil);
    }
}
