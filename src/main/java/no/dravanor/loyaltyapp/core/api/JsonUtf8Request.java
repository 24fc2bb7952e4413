package no.dravanor.loyaltyapp.core.api;

import com.a.a.a.e_2;
import com.a.a.a.j;
import com.a.a.i;
import com.a.a.k;
import com.a.a.n;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class JsonUtf8Request extends j<String> {

	private HashMap<String, String> headers = new HashMap<>();

	public JsonUtf8Request(int method,
	                       String url,
	                       JSONObject jsonRequest,
	                       n.b_2<String> listener,
	                       n.a_2 errorListener) {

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
	public Map<String, String> getHeaders() throws com.a.a.a_2 {
		return headers;
	}

	@Override
	protected n<String> parseNetworkResponse(i response) {
		String parsed;
		try {
			parsed = new String(response.b, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return n.a(new k(e));
		}
		return n.a(parsed, e_2.a(response));
	}
}
