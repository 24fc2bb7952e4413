/*
 * Fetches the active offers with a POST to the default API gateway using default authentication.
 * No payload fields are added, and the OfferCollectionListRRO goes straight to the caller's
 * listener.
 */
package no.dravanor.loyaltyapp.core.api.requests;

import com.android.volley.Request;
import com.android.volley.Response;

import no.dravanor.loyaltyapp.core.api.ResponseListener;
import no.dravanor.loyaltyapp.core.api.rro.OfferCollectionListRRO;

public class GetActiveOffersRequest extends AbstractRequest<OfferCollectionListRRO> {

    public static final String PATH = "/offers/getactive";

    public GetActiveOffersRequest(ResponseListener<OfferCollectionListRRO> onResponse, Response.ErrorListener onError) {
        super(Request.Method.POST, PATH, OfferCollectionListRRO.class);
        builder.setOnResponseListener(onResponse);
        builder.setOnErrorListener(onError);
    }
}
