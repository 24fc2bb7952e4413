package no.dravanor.loyaltyapp.core.api.requests;

import com.a.a.n;

import no.dravanor.loyaltyapp.core.api.ResponseListener;
import no.dravanor.loyaltyapp.core.api.rro.OfferCollectionListRRO;

public class GetActiveOffersRequest extends AbstractRequest<OfferCollectionListRRO> {

    public static final String PATH = "/offers/getactive";

    public GetActiveOffersRequest(ResponseListener<OfferCollectionListRRO> onResponse, n.a_2 onError) {
        super(1, PATH, OfferCollectionListRRO.class);
        builder.setOnResponseListener(onResponse);
        builder.setOnErrorListener(onError);
    }
}
