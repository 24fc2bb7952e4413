package no.dravanor.loyaltyapp.core.api;

import com.a.a.n;

import org.json.JSONObject;

public abstract class ResponseListener<RRO> implements n.b_2<RRO> {

	public abstract void onResponse(RRO response, JSONObject data);

	@Override
	public void onResponse(RRO response) {
		onResponse(response, null);
	}
}
