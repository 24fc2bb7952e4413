/*
 * Fetches the list of shops with a GET on the fixed mall info path and returns a ShopListRRO to
 * the caller. Like the other mall info requests, it uses the bare constructor and selects the mall
 * info client instead of the default gateway and authentication.
 */
package no.dravanor.loyaltyapp.core.api.requests;

import com.android.volley.Request;
import com.android.volley.Response;

import no.dravanor.loyaltyapp.core.AppConfig;
import no.dravanor.loyaltyapp.core.api.ResponseListener;
import no.dravanor.loyaltyapp.core.api.rro.ShopListRRO;

public class GetShopListRequest extends AbstractRequest<ShopListRRO> {

    public static final String PATH = "/api/shops";

    public GetShopListRequest(ResponseListener<ShopListRRO> onResponse, Response.ErrorListener onError) {
        super(ShopListRRO.class);
        builder.selectMallInfoClient();
        builder.setEndpoint(Request.Method.GET, AppConfig.apiMallInfoGateway.concat(PATH));
        builder.setOnResponseListener(onResponse);
        builder.setOnErrorListener(onError);
    }
}
