package no.dravanor.loyaltyapp.core.api.requests;

import com.a.a.n;

import no.dravanor.loyaltyapp.core.AppConfig;
import no.dravanor.loyaltyapp.core.api.ResponseListener;
import no.dravanor.loyaltyapp.core.api.rro.ShoppingMallRRO;

public class GetShoppingMallRequest extends AbstractRequest<ShoppingMallRRO> {

    public static final String PATH = "/api/shopping_mall";

    public GetShoppingMallRequest(String chainId, ResponseListener<ShoppingMallRRO> onResponse, n.a_2 onError) {
        super(ShoppingMallRRO.class);
        builder.selectMallInfoClient();
        builder.setEndpoint(0, AppConfig.apiMallInfoGateway.concat(PATH));
        builder.setOnResponseListener(onResponse);
        builder.setOnErrorListener(onError);

    }
}
