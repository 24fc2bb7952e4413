/*
 * Response listener that also receives the parsed JSON; the plain one-argument Volley callback
 * forwards to the two-argument form with null data.
 */
package no.dravanor.loyaltyapp.core.api;

import com.android.volley.Response;

import org.json.JSONObject;

public abstract class ResponseListener<RRO> implements Response.Listener<RRO> {

	public abstract void onResponse(RRO response, JSONObject data);

	@Override
	public void onResponse(RRO response) {
		onResponse(response, null);
	}
}
