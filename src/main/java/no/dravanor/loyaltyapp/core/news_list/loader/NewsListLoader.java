/*
 * Sends the news list request through RequestService only when tryReconnect() returns true, and
 * first registers the success response with listenForConnect and the failure response with
 * listenForDisconnect.
 */
package no.dravanor.loyaltyapp.core.news_list.loader;

import no.dravanor.loyaltyapp.core.api.RequestService;
import no.dravanor.loyaltyapp.core.util.ConnectivityFragment;

public final class NewsListLoader extends ConnectivityFragment {

    @Override
    protected final void loadData() {
        if (tryReconnect()) {
            listenForConnect(RequestService.RESPONSE_GET_NEWS_LIST_SUCCESS);
            listenForDisconnect(RequestService.RESPONSE_GET_NEWS_LIST_FAILURE);

            // Request the news list
            RequestService.getNewsList(getActivity().getApplicationContext());
        }
    }
}
