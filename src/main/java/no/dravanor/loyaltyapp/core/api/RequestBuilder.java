/*
 * Collects an endpoint, payload, credentials, headers and listeners, and on create turns them into
 * a JsonUtf8Request with a retry policy. setEndpoint must run before create, since create reads
 * the method and url it stores. Credentials and headers go in first through the authenticate and
 * select methods. create then folds the credentials into the query string for GET or the JSON body
 * for the write methods. Because create rewrites the stored url or payload in place, a builder is
 * meant to create one request.
 */
package no.dravanor.loyaltyapp.core.api;

import android.net.Uri;
import android.util.Base64;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.HashMap;
import java.util.Map;

import no.dravanor.loyaltyapp.core.AppConfig;
import no.dravanor.loyaltyapp.core.api.rro.AbstractRRO;
import no.dravanor.loyaltyapp.core.util.PhoneNumberParser;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestBuilder<RRO extends AbstractRRO> {
	public static final String CREDENTIAL_API_KEY = "apiKey";
	public static final String CREDENTIAL_COUNTRY_CODE = "countryCode";
	public static final String CREDENTIAL_PHONE_NUMBER = "mobileNumber";
	public static final String CREDENTIAL_PASSWORD = "password";
	private final ResponseHandler<RRO> responseHandler;
	/**
	 * Keys are camelCase names; for GET they go into the query in snake case, otherwise into the
	 * JSON body as they are.
	 */
	private HashMap<String, String> credentials = new HashMap<>();
	private HashMap<String, String> headers = new HashMap<>();
	private int method;

	private JSONObject payload;

	private String url;

	public RequestBuilder(Class<RRO> modelClass) {
		responseHandler = new ResponseHandler<>(modelClass);
	}

	private String appendCredentialsToUrl(String url) {
		StringBuilder urlBuilder = new StringBuilder(url);

		// With no "?" one is added, with a query not ending in "?" or "&" an "&" is added. Each
		// pair ends in "&", so an apiKey of k on "/malls" gives "/malls?api_key=k&".
		if (!url.contains("?")) {
			urlBuilder.append("?");
		} else if (!url.endsWith("?") && !url.endsWith("&")) {
			urlBuilder.append("&");
		}

		for (Map.Entry<String, String> credentialEntry : credentials.entrySet()) {
			urlBuilder.append(String.format("%s=%s&", toUnderscore(credentialEntry.getKey()),
					Uri.encode(credentialEntry.getValue())));
		}

		return urlBuilder.toString();
	}

	private void applyDefaultRetryPolicy(JsonUtf8Request request) {
		// Two retries with a backoff multiplier of 2; Volley grows each timeout by itself times
		// the multiplier, so a timeout of T becomes 3T and then 9T.
		request.setRetryPolicy(new DefaultRetryPolicy(
				AppConfig.DevelopmentConfig.apiTimeoutInMillis,
				2,
				2.0F
		));
	}

	private void authenticate() {
		// Methods outside these five get no credentials at all.
		switch (method) {
			case Request.Method.GET:
				// The password travels in a header, as for the bonus program, not in the query.
				String password = credentials.remove(CREDENTIAL_PASSWORD);
				if (password != null) {
					headers.put("X-User-Password", password);
				}
				// The password was removed above, so only the remaining credentials reach the
				// query string.
				url = appendCredentialsToUrl(url);
				break;
			case Request.Method.POST:
				payload = mergeCredentials(payload);
				break;
			case Request.Method.PUT:
				payload = mergeCredentials(payload);
				break;
			case Request.Method.DELETE:
				payload = mergeCredentials(payload);
				break;
			case Request.Method.PATCH:
				payload = mergeCredentials(payload);
				break;
			default:
				break;
		}
	}

	private JSONObject mergeCredentials(JSONObject payload) {
		// Credentials overwrite payload fields of the same name.
		if (payload == null) {
			payload = new JSONObject();
		}

		try {
			for (Map.Entry<String, String> credentialEntry : credentials.entrySet()) {
				payload.put(credentialEntry.getKey(), credentialEntry.getValue());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return payload;
	}

	/**
	 * Inserts an underscore before each run of capitals, then lowercases: "mobileNumber" becomes
	 * "mobile_number" and "userID" becomes "user_id".
	 */
	private String toUnderscore(String str) {
		return str.replaceAll(
				"([a-z])([A-Z]+)",
				"$1_$2"
		).toLowerCase();
	}

	/**
	 * Add a key/value pair to the payload.
	 *
	 * @param field the name of the field to set the value to
	 * @param value the value
	 */
	public void addToPayload(String field, Object value) {
		if (payload == null) {
			payload = new JSONObject();
		}

		try {
			payload.put(field, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void addToPayload(String field, AbstractRRO value) {
		// The model's JSON form is nested under the field.
		addToPayload(field, value.toJson());
	}

	/**
	 * Adds a credential to the request and overrides any existing value with the same name.
	 */
	public void authenticateWith(String name, String value) {
		credentials.put(name, value);
	}

	public void authenticateWithBasicAuth(String user, String password) {
		// NO_WRAP keeps the encoded value on one line, as a header value needs.
		String credit = user + ":" + password;
		headers.put("Authorization",
				"Basic " + Base64.encodeToString(credit.getBytes(), Base64.NO_WRAP));
	}

	public void authenticateWithInternationalPhoneNumber(String phoneNumber) {
		Phonenumber.PhoneNumber parsedNumber = null;
		try {
			// A number that is ambiguous or invalid is ignored, so the request goes out without
			// phone credentials.
			parsedNumber = PhoneNumberParser.create().parse(phoneNumber);
		} catch (PhoneNumberParser.AmbiguousNumberException e) {
		} catch (PhoneNumberParser.InvalidNumberException e) {
		}

		if (parsedNumber != null) {
			// The number is split into two credentials: "+47 12345678" gives countryCode 47 and
			// mobileNumber 12345678.
			authenticateWith(CREDENTIAL_COUNTRY_CODE, String.valueOf(parsedNumber.getCountryCode()));
			authenticateWith(CREDENTIAL_PHONE_NUMBER,
					String.valueOf(parsedNumber.getNationalNumber()));
		}
	}

	public void authenticateWithInternationalPhoneNumberAndPassword(String phoneNumber,
	                                                                String password) {
		authenticateWithInternationalPhoneNumber(phoneNumber);
		authenticateWith(CREDENTIAL_PASSWORD, password);
	}

	public JsonUtf8Request create() {
		// Credentials must be placed before the request is built, since construction reads the
		// final url and payload.
		authenticate();

		JsonUtf8Request jsonUtf8Request = new JsonUtf8Request(
				method,
				url,
				payload,
				responseHandler.wrapOnResponseListener(),
				responseHandler.wrapOnErrorListener()
		);

		jsonUtf8Request.addHeaders(headers);

		applyDefaultRetryPolicy(jsonUtf8Request);

		return jsonUtf8Request;
	}

	public int getMethod() {
		return method;
	}

	public void overridePayload(JSONObject payload) {
		this.payload = payload;
	}

    /**
     * Sets the api key as a credential.
     */
	public void selectApiClient() {
		authenticateWith(CREDENTIAL_API_KEY, AppConfig.apiKey);
	}

    /**
     * Sets the bonus program user as the basic auth user. Also sends the user password in the headers to
     * authenticate a user.
     */
	public void selectBonusProgramClient() {
		authenticateWithBasicAuth(AppConfig.apiBonusProgramUser, AppConfig.apiBonusProgramPassword);

		// For GET, authenticate later replaces this header when a password credential was also
		// given.
		String password = Authenticator.getInstance().getPassword();
		headers.put("X-User-Password", password);
	}

	public void selectMallInfoClient() {
		authenticateWith(CREDENTIAL_API_KEY, AppConfig.apiMallInfoKey);
	}

	public void setEndpoint(int method, String url) {
		this.method = method;
		this.url = url;
	}

	public void setOnErrorListener(Response.ErrorListener listener) {
		responseHandler.setOnErrorListener(listener);
	}

	public void setOnResponseListener(ResponseListener<RRO> listener) {
		responseHandler.setOnResponseListener(listener);
	}

	/**
	 * Adds the users authentication information to the request if the user is authenticated.
	 */
	public void useDefaultAuthentication() {
		String phoneNumber = Authenticator.getInstance().getInternationalPhoneNumber();
		String password = Authenticator.getInstance().getPassword();

		// Credentials are added only when both values are stored; otherwise the request goes
		// without user credentials.
		if (phoneNumber != null && password != null) {
			authenticateWithInternationalPhoneNumberAndPassword(phoneNumber, password);
		}
	}
}
