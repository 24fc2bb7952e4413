/*
 * Volley request that sends an optional JSON body and delivers the raw response body as a string,
 * always decoded as UTF-8 whatever charset the server declares. Headers are gathered with
 * addHeader or addHeaders and handed to Volley unchanged.
 */
package no.dravanor.loyaltyapp.core.api;

import com.android.volley.AuthFailureError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class JsonUtf8Request extends JsonRequest<String> {

	private HashMap<String, String> headers = new HashMap<>();

	public JsonUtf8Request(int method,
	                       String url,
	                       JSONObject jsonRequest,
	                       Response.Listener<String> listener,
	                       Response.ErrorListener errorListener) {

		super(
				method,
				url,
				(jsonRequest == null ? null : jsonRequest.toString()),
				listener,
				errorListener
		);
	}

	public void addHeader(String key, String value) {
		headers.put(key, value);
	}

	public void addHeaders(HashMap<String, String> headers) {
		this.headers.putAll(headers);
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		// The live map is returned, so headers added after construction are still sent.
		return headers;
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		String parsed;
		try {
			parsed = new String(response.data, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		}
		// The cache entry is derived from the response headers, so Volley caching follows what the
		// server declares.
		return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
	}
}
