/*
 * Adapts Volley string responses into typed models. wrapOnResponseListener returns one cached
 * listener that parses the body and treats an object carrying errorType or error_type as an API
 * error. Such errors go through the same error wrapper as network failures, so one error listener
 * sees both. Any other body is parsed into modelClass and passed to the response listener with the
 * raw JSON. The wrappers read the user listeners only when they fire, so listeners set after
 * create still receive results.
 */
package no.dravanor.loyaltyapp.core.api;

import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import no.dravanor.loyaltyapp.core.api.rro.AbstractRRO;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseHandler<RRO extends AbstractRRO> {
    private final Class<RRO> modelClass;
    private Response.ErrorListener onError;
    private Response.ErrorListener onErrorWrapper;
    private ResponseListener<RRO> onResponse;
    private Response.Listener<String> onResponseWrapper;

    public ResponseHandler(Class<RRO> modelClass) {
        this.modelClass = modelClass;
    }

    private boolean isError(JSONObject jsonObject) {
        return jsonObject.has("errorType");
    }

    public void setOnErrorListener(Response.ErrorListener listener) {
        this.onError = listener;
    }

    public void setOnResponseListener(ResponseListener<RRO> listener) {
        this.onResponse = listener;
    }

    public Response.ErrorListener wrapOnErrorListener() {
        if (onErrorWrapper == null) {
            onErrorWrapper = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
					error.printStackTrace();

                    // With no error listener the error is only logged.
                    if (onError != null) {
                        onError.onErrorResponse(error);
                    }
                }
            };
        }

        return onErrorWrapper;
    }

    public Response.Listener<String> wrapOnResponseListener() {
        if (onResponseWrapper == null) {
            onResponseWrapper = new Response.Listener<String>() {
				private String getErrorType(JSONObject response) {
					String errorType = null;
					// Both spellings are checked and the first key present wins.
					String[] keys = {"errorType", "error_type"};

					for (String key : keys) {
						try {
							if (response.has(key)) {
								errorType = response.getString(key);
								break;
							}
						} catch (JSONException e) {
							// ignore
						}
					}

					return errorType;
				}

                private boolean isError(JSONObject jsonObject) {
                    return getErrorType(jsonObject) != null;
                }

                private JSONObject parseJsonResponse(String response)
						throws JSONException {
					JSONObject jsonResponse;

					// An empty body becomes an empty object, which has no error key and so is
					// parsed as an empty model.
					if (response.length() == 0) {
						jsonResponse = new JSONObject();
					}
					else if (response.charAt(0) == '[') {
						// A top-level array is wrapped, so "[1,2]" becomes {"items": [1,2]} and
						// the model class can read it from an items field.
						jsonResponse = new JSONObject("{\"items\": " + response + "}");
					}
					else {
						jsonResponse = new JSONObject(response);
					}

                    return jsonResponse;
                }

                public void onErrorResponse(JSONObject jsonResponse) {
					String errorType = getErrorType(jsonResponse);
					// The error type serves as both the message and the cause; parsedResponse
					// hands the listener the whole body.
					ApiError error = new ApiError(errorType, new Throwable(errorType));
					error.parsedResponse = jsonResponse;
					wrapOnErrorListener().onErrorResponse(error);
                }

                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jsonResponse = parseJsonResponse(response);

                        if (isError(jsonResponse)) {
                            onErrorResponse(jsonResponse);
                        } else {
                            // The parsed object is turned back into text and parsed again into
                            // modelClass by the parser AbstractRRO supplies for it.
                            RRO result = AbstractRRO.getParser(modelClass).fromJson(jsonResponse.toString(), modelClass);

                            if (onResponse != null) {
                                onResponse.onResponse(result, jsonResponse);
                            }
                        }
                    } catch (JSONException e) {
                        // A body that is not valid JSON reaches the error listener as a
                        // ParseError.
                        ParseError parseError = new ParseError(e);

                        wrapOnErrorListener().onErrorResponse(parseError);
                    }
                }
            };
        }

        return onResponseWrapper;
    }

	public static class ApiError extends VolleyError {
		public JSONObject parsedResponse;

		public ApiError(String detailMessage, Throwable throwable) {
			super(detailMessage, throwable);
		}
	}
}
