/*
 * Fetches one news item from the mall info gateway with a GET and passes the NewsRRO to the
 * caller.
 */
package no.dravanor.loyaltyapp.core.api.requests;

import com.android.volley.Request;
import com.android.volley.Response;

import no.dravanor.loyaltyapp.core.AppConfig;
import no.dravanor.loyaltyapp.core.api.ResponseListener;
import no.dravanor.loyaltyapp.core.api.rro.NewsRRO;

public class GetNewsDetailsRequest extends AbstractRequest<NewsRRO> {

    public static final String PATH = "/api/news/%d";

    public GetNewsDetailsRequest(int newsId, ResponseListener<NewsRRO> onResponse, Response.ErrorListener onError) {
        super(NewsRRO.class);
        // %d takes the integer id directly, so newsId 42 gives "/api/news/42", which is then
        // appended to the mall info gateway.
        String endpoint = String.format(PATH, newsId);
        builder.selectMallInfoClient();
        builder.setEndpoint(Request.Method.GET, AppConfig.apiMallInfoGateway.concat(endpoint));
        builder.setOnResponseListener(onResponse);
        builder.setOnErrorListener(onError);
    }


}
