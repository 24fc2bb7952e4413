/*
 * Base for every API request. The constructor sets up a RequestBuilder typed to the response
 * class, and queue() builds the Volley request from it, tags it and adds it to the app-wide queue.
 * Subclasses finish configuring builder in their constructors, or in an overridden queue() before
 * calling super.queue(), because the request is only built at that point.
 */
package no.dravanor.loyaltyapp.core.api.requests;

import android.text.TextUtils;

import com.android.volley.Request;

import no.dravanor.loyaltyapp.core.AppConfig;
import no.dravanor.loyaltyapp.core.api.RequestBuilder;
import no.dravanor.loyaltyapp.core.api.rro.AbstractRRO;
import no.dravanor.loyaltyapp.core.util.LoyaltyApp;

/**
 * Abstract class of a request. It will prepare the {@link RequestBuilder} so it can be used
 * within a subclass of this request.
 *
 * @param <RRO> The RRO represented by this request
 */
public abstract class AbstractRequest<RRO extends AbstractRRO> {

    /**
     * Shared with subclasses, which finish configuring it; it is only turned into a request when
     * queue() runs.
     */
    protected RequestBuilder<RRO> builder;

    /**
     * Creates a new instance of the {@link AbstractRequest}-class targeting the API gateway
     * with the default authentication.
     * @param method The Rest method used
     * @param endpoint The resolving path
     * @param rroClass The class type of the RRO
     */
    public AbstractRequest(int method, String endpoint, Class<RRO> rroClass) {
        builder = new RequestBuilder<RRO>(rroClass);
        builder.setEndpoint(method, AppConfig.apiGateway.concat(endpoint));
        builder.selectApiClient();
        builder.useDefaultAuthentication();
    }

    /**
     * Leaves endpoint, client and authentication unset, so the subclass must set them before
     * queue().
     */
    public AbstractRequest(Class<RRO> rroClass) {
        builder = new RequestBuilder<RRO>(rroClass);
    }

    /**
     * Queue this request in the application's request queue.
     */
    public void queue() {
        Request<?> request = builder.create();

        LoyaltyApp app = LoyaltyApp.getInstance();
        // getCanonicalName() is null for anonymous and local classes, and TextUtils.isEmpty covers
        // that by falling back to LoyaltyApp.TAG. The tag lets Volley cancel all requests of one
        // type.
        String requestTag = getClass().getCanonicalName();
        request.setTag(TextUtils.isEmpty(requestTag) ? LoyaltyApp.TAG : requestTag);
        app.getRequestQueue().add(request);
    }
}
