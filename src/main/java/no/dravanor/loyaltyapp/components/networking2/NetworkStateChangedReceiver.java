package no.dravanor.loyaltyapp.components.networking2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import b.a.a.c_2;
import no.dravanor.loyaltyapp.components.networking2.client.NetworkClient;

public class NetworkStateChangedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent is not read. Every broadcast creates a new NetworkClient and hands it on.
        c_2.a().a(new NetworkClient());
    }
}
