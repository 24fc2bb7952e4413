/*
 * Fetches the full news list with a GET on the mall info gateway and returns a NewsListRRO. The
 * path needs no formatting. The bare constructor means the default gateway and authentication
 * setup is skipped, and the mall info client is selected instead.
 */
package no.dravanor.loyaltyapp.core.api.requests;

import com.android.volley.Request;
import com.android.volley.Response;

import no.dravanor.loyaltyapp.core.AppConfig;
import no.dravanor.loyaltyapp.core.api.ResponseListener;
import no.dravanor.loyaltyapp.core.api.rro.NewsListRRO;

public class GetNewsListRequest extends AbstractRequest<NewsListRRO> {

    public static final String PATH = "/api/news";

    public GetNewsListRequest(ResponseListener<NewsListRRO> onResponse, Response.ErrorListener onError) {
        super(NewsListRRO.class);
        builder.selectMallInfoClient();
        builder.setEndpoint(Request.Method.GET, AppConfig.apiMallInfoGateway.concat(PATH));
        builder.setOnResponseListener(onResponse);
        builder.setOnErrorListener(onError);
    }
}
