/*
 * Headless fragment, retained across configuration changes, that waits for a connect or disconnect
 * local broadcast, keeps its extras and hands them to a ConnectivityListener, adding or removing a
 * "no internet" fragment in the host activity. appContext comes from onAttach, so listenForConnect
 * and listenForDisconnect need the fragment attached first. The first broadcast unregisters both
 * receivers. Delivery happens only while resumed; otherwise onResume replays it through refresh.
 * tryReconnect checks LoyaltyApp's static connection flag and, when online, clears
 * responseReceived and asks the listener to load again.
 */
package no.dravanor.loyaltyapp.core.util;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import no.dravanor.loyaltyapp.core.NoInternetFragment;
import no.dravanor.loyaltyapp.core.R;

/**
 *  <p>Base class to ensure reliable reconnection on Android.</p>
 */
public abstract class ConnectivityFragment extends Fragment {

    /**
     * Set in onCreate and onResume, cleared in onSaveInstanceState; while false, refresh delivers
     * nothing and the disconnected view is neither added nor removed.
     */
    protected boolean resumed;
    /**
     * Set once a response has arrived and the receivers are released; tryReconnect() clears it.
     */
    protected boolean responseReceived;

    /**
     * Set by tryReconnect on its online path; with it set and no response yet, onResume retries
     * through tryReconnect instead of loadData.
     */
    protected boolean failed;
    protected boolean connected;
    /**
     * Bundle of the last broadcast received, passed unchanged to the listener; null when that
     * intent carried no extras.
     */
    protected Bundle extras;

    /**
     * load runs on a retry, onDataReceived after a connect broadcast, and onDataRestored on the
     * disconnect path.
     */
    public interface ConnectivityListener {
        void load();
        void onDataReceived(Bundle extras);
        void onDataRestored(Bundle extras);
    }

    protected ConnectivityListener listener;

    /**
     * Application context rather than the activity, so the LocalBroadcastManager calls stay valid
     * after the activity is recreated; null after onDestroy.
     */
    public Context appContext;

    public final void setListener(ConnectivityListener listener) {
        this.listener = listener;
    }

    /**
     * Called from onResume for a first load, when no response has arrived and no retry is in
     * progress.
     */
    protected abstract void loadData();

    private final BroadcastReceiver connectReceiver =
            new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    extras = intent.getExtras();
                    connected = true;
                    refresh();
                }
            };

    /**
     * Hook run on every resumed delivery, before the listener is called.
     */
    protected void onPrepare() {

    }

    private void deliverData(Bundle data) {
        if (listener != null) {
            listener.onDataRestored(data);
        }
    }

    protected final void refresh() {
        if (!responseReceived) {
            // Only the first broadcast after registration, or after a tryReconnect, takes this
            // branch; later calls skip straight to delivery.
            LoyaltyApp.endSession();

            LocalBroadcastManager.getInstance(appContext).unregisterReceiver(connectReceiver);
            LocalBroadcastManager.getInstance(appContext).unregisterReceiver(disconnectReceiver);

            responseReceived = true;
        }

        // When not resumed the data waits in extras, and onResume calls refresh again because
        // responseReceived is now true.
        if (resumed) {

            onPrepare();

            if (connected) {
                hideDisconnected();
                if (listener != null) {
                    listener.onDataReceived(extras);
                }
            } else {
                // A pending reload shows the disconnected view once and consumes the flag; later
                // disconnect refreshes remove the view instead.
                if (LoyaltyApp.isReloadPending()) {
                    showDisconnected();
                    deliverData(extras);
                    LoyaltyApp.clearReloadPending();
                } else {
                    hideDisconnected();
                    deliverData(extras);
                }
            }
        }
    }

    private final BroadcastReceiver disconnectReceiver =
            new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    extras = intent.getExtras();
                    connected = false;
                    refresh();
                }
            };

    /**
     * The string is used as the intent action to match.
     */
    public final void listenForConnect(String reason) {
        register(connectReceiver, new IntentFilter(reason));
    }

    public final void listenForDisconnect(String reason) {
        register(disconnectReceiver, new IntentFilter(reason));
    }

    protected void onDisconnected() {
        LoyaltyApp.beginSession();
        showDisconnected();
    }

    private void register(BroadcastReceiver receiver, IntentFilter intentFilter) {
        LocalBroadcastManager.getInstance(appContext).registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // FragmentTransaction.commit() after state is saved throws IllegalStateException, so
        // clearing resumed stops showDisconnected and hideDisconnected from committing.
        resumed = false;
    }

    /* Try to reconnect to network (or show error if it fails basically immediately) */
    public final boolean tryReconnect() {
        // Returns false when LoyaltyApp reports offline, after showing the disconnected view; true
        // once a load has been requested.
        if (LoyaltyApp.isOffline()) {
            onDisconnected();
        } else {
            hideDisconnected();

            failed = true;
            // Forces the next refresh to release the receivers again.
            responseReceived = false;

            if (listener != null) {
                listener.load();
            }
            return true;
        }

        return false;
    }

    @Override
    public void onResume() {
        super.onResume();

        resumed = true;

        // A response that arrived before is refreshed; otherwise this is a first load or a retry
        // after tryReconnect.
        if (responseReceived) {
            refresh();
        } else {
            if (!failed) {
                loadData();
            } else {
                tryReconnect();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps extras and the flags through activity recreation.
        setRetainInstance(true);

        resumed = true;
    }

    protected void showDisconnected() {
        if (listener != null && resumed) {
            Activity activity = getActivity();

            // The tag lookup keeps a second NoInternetFragment from being added.
            Fragment fragment = activity.getFragmentManager().findFragmentByTag("fragment.disconnected");
            if (fragment == null) {
                fragment = new NoInternetFragment();

                FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
                transaction.add(R.id.loader_parent, fragment, "fragment.disconnected");
                transaction.commit();
            }
        }
    }

    protected void hideDisconnected() {
        if (listener != null && resumed) {
            Activity activity = getActivity();

            NoInternetFragment fragment =
                    (NoInternetFragment)activity.getFragmentManager().findFragmentByTag(
                            "fragment.disconnected");

            if (fragment != null) {
                FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
                transaction.remove(fragment);
                transaction.commit();
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        appContext = activity.getApplicationContext();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the listener stops deliveries to a detached host; FragmentAttacher.attach sets
        // it again.
        listener = null;

        LoyaltyApp.endSession();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A broadcast still awaited must not reach the destroyed fragment.
        LocalBroadcastManager.getInstance(appContext).unregisterReceiver(connectReceiver);
        LocalBroadcastManager.getInstance(appContext).unregisterReceiver(disconnectReceiver);
        appContext = null;
    }
}
