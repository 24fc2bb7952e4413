/*
 * Fetches one shop's details from the mall info gateway with a GET and hands the ShopRRO to the
 * caller's listener.
 */
package no.dravanor.loyaltyapp.core.api.requests;

import com.android.volley.Request;
import com.android.volley.Response;

import no.dravanor.loyaltyapp.core.AppConfig;
import no.dravanor.loyaltyapp.core.api.ResponseListener;
import no.dravanor.loyaltyapp.core.api.rro.ShopRRO;

public class GetShopDetailsRequest extends AbstractRequest<ShopRRO> {

    public static final String PATH = "/api/shops/%d";

    public GetShopDetailsRequest(int shopId, ResponseListener<ShopRRO> onResponse, Response.ErrorListener onError) {
        super(ShopRRO.class);
        // A shopId of 7 turns the path into "/api/shops/7", which is then appended to the mall
        // info gateway.
        String endpoint = String.format(PATH, shopId);
        builder.selectMallInfoClient();
        builder.setEndpoint(Request.Method.GET, AppConfig.apiMallInfoGateway.concat(endpoint));
        builder.setOnResponseListener(onResponse);
        builder.setOnErrorListener(onError);
    }
}
