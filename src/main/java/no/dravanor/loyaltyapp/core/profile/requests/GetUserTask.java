/*
 * Fragment task that fetches one user: create() stores the id in its arguments, and when
 * loadData() runs and tryReconnect() returns true, it registers the get-user success and failure
 * responses and sends the request.
 */
package no.dravanor.loyaltyapp.core.profile.requests;

import android.os.Bundle;

import no.dravanor.loyaltyapp.core.api.RequestService;
import no.dravanor.loyaltyapp.core.util.ConnectivityFragment;

public final class GetUserTask extends ConnectivityFragment {
    public static GetUserTask create(String userId) {
        GetUserTask task = new GetUserTask();
        Bundle args = new Bundle();
        // Keeping the id in the arguments Bundle means the framework restores it if the fragment
        // is re-created.
        args.putString("no.dravanor.loyaltyapp.core.profile.BUNDLE_USER_ID", userId);
        task.setArguments(args);
        return task;
    }

    @Override protected final void loadData() {
        if (tryReconnect()) {
            listenForConnect(RequestService.RESPONSE_GET_USER_SUCCESS);
            listenForDisconnect(RequestService.RESPONSE_GET_USER_FAILURE);
            String userId = getArguments().getString("no.dravanor.loyaltyapp.core.profile.BUNDLE_USER_ID");
            // getActivity() is dereferenced here, so the fragment must be attached when loadData()
            // runs.
            RequestService.getUser(getActivity().getApplicationContext(), userId);
        }
    }
}
