/*
 * Fetches the shopping mall record with a GET on the fixed mall info path and delivers a
 * ShoppingMallRRO to the caller's listener. The mall info client is selected in place of the
 * default gateway and authentication setup.
 */
package no.dravanor.loyaltyapp.core.api.requests;

import com.android.volley.Request;
import com.android.volley.Response;

import no.dravanor.loyaltyapp.core.AppConfig;
import no.dravanor.loyaltyapp.core.api.ResponseListener;
import no.dravanor.loyaltyapp.core.api.rro.ShoppingMallRRO;

public class GetShoppingMallRequest extends AbstractRequest<ShoppingMallRRO> {

    public static final String PATH = "/api/shopping_mall";

    public GetShoppingMallRequest(String chainId, ResponseListener<ShoppingMallRRO> onResponse, Response.ErrorListener onError) {
        super(ShoppingMallRRO.class);
        builder.selectMallInfoClient();
        builder.setEndpoint(Request.Method.GET, AppConfig.apiMallInfoGateway.concat(PATH));
        builder.setOnResponseListener(onResponse);
        builder.setOnErrorListener(onError);

    }
}
