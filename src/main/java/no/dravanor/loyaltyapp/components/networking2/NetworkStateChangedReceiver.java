/*
 * On every broadcast it receives, posts a new NetworkClient event on the default EventBus, which
 * subscribers with an onEvent(NetworkClient) method, such as NetworkStatusMonitor, receive.
 */
package no.dravanor.loyaltyapp.components.networking2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import de.greenrobot.event.EventBus;
import no.dravanor.loyaltyapp.components.networking2.client.NetworkClient;

public class NetworkStateChangedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        EventBus.getDefault().post(new NetworkClient());
    }
}
