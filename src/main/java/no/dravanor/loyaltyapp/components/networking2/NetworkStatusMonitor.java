/*
 * Checks whether any network is connected and publishes that answer into an Rx BehaviorSubject
 * whenever a NetworkClient event arrives, as posted by NetworkStateChangedReceiver. The static
 * check is also called directly, as NetworkAwareWebViewClient does after each page load. A
 * BehaviorSubject hands its latest value to each new subscriber.
 */
package no.dravanor.loyaltyapp.components.networking2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;

import no.dravanor.loyaltyapp.components.networking2.client.NetworkClient;

public final class NetworkStatusMonitor {
    private Context context;
    private rx.subjects.BehaviorSubject<Boolean> statusSubject;

    public NetworkStatusMonitor(Context context, rx.subjects.BehaviorSubject<Boolean> statusSubject) {
        this.context = context;
        this.statusSubject = statusSubject;
    }

    public static boolean isNetworkConnected(Context context) {
        boolean connected;

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE
        );
        // A missing ConnectivityManager, or an empty list of networks, yields false.
        if (connectivityManager != null) {
            // Below Android M the deprecated getAllNetworkInfo list is scanned; from M on, each
            // Network from getAllNetworks is looked up separately.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                connected = false;
                NetworkInfo[] networkInfoList = connectivityManager.getAllNetworkInfo();
                for (NetworkInfo networkInfo : networkInfoList) {
                    // Any connected network makes the result true
                    if (connected || networkInfo.isConnected()) {
                        connected = true;
                    } else {
                        connected = false;
                    }
                }
            } else {
                connected = false;

                Network[] networkInfoList = connectivityManager.getAllNetworks();
                for (Network network : networkInfoList) {
                    NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);

                    // A network that went away since it was listed has no info.
                    if (connected || (networkInfo != null && networkInfo.isConnected())) {
                        connected = true;
                    } else {
                        connected = false;
                    }
                }
            }
        } else {
            connected = false;
        }

        return connected;
    }

    public final void onEvent(NetworkClient event) {
        // Runs the check with the stored context at event time, so subscribers receive the status
        // as of the latest broadcast.
        statusSubject.onNext(isNetworkConnected(context));
    }
}
