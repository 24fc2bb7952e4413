/*
 * Application holding process-wide state: the static instance, a static connection flag kept
 * current from connectivity broadcasts, a reload-pending flag that ConnectivityFragment reads and
 * clears, a lazily built Volley RequestQueue, and an image loader whose requests retry. onCreate
 * seeds the flag from NetworkStatusMonitor, subscribes to a BehaviorSubject the monitor publishes
 * to, registers a receiver for connectivity changes, initializes the Facebook SDK and builds an
 * HTTPS stack from the platform trust store. getRequestQueue uses that stack only when called
 * after onCreate has built it.
 */
package no.dravanor.loyaltyapp.core.util;

import android.app.Application;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.widget.ImageView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NoCache;
import com.android.volley.toolbox.Volley;

import com.facebook.FacebookSdk;

import de.greenrobot.event.EventBus;

import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import no.dravanor.loyaltyapp.components.networking2.NetworkStateChangedReceiver;
import no.dravanor.loyaltyapp.components.networking2.NetworkStatusMonitor;
import no.dravanor.loyaltyapp.core.AppConfig;
import rx.functions.Action1;
import rx.subjects.BehaviorSubject;

public class LoyaltyApp extends Application {

    public static final String TAG = LoyaltyApp.class.getSimpleName();

    /**
     * Set in onCreate; getInstance returns null before that.
     */
    private static LoyaltyApp instance;

    public RequestQueue requestQueue;

    /**
     * Read by isOffline; written at startup and by the connectivity subscription.
     */
    private static boolean connected;
    /**
     * Set by setReloadPending, read and cleared by ConnectivityFragment.refresh on its disconnect
     * path.
     */
    private static boolean reloadPending;

    /**
     * Stays null until the TLS setup in onCreate succeeds.
     */
    private static BaseHttpStack httpStack;

    public static final class RetryImageLoader extends ImageLoader {

        public RetryImageLoader(RequestQueue queue, ImageLoader.ImageCache imageCache) {
            super(queue, imageCache);
        }

        @Override
        protected final Request<Bitmap> makeImageRequest(String requestUrl, int width, int height, ImageView.ScaleType scaleType, String key) {
            final Request<Bitmap> request = super.makeImageRequest(requestUrl, width, height, scaleType, key);
            // DefaultRetryPolicy grows the timeout by timeout × 2.0 per retry, so with 1000 ms the
            // two retries wait 3000 and 9000 ms.
            request.setRetryPolicy(
                    new DefaultRetryPolicy(AppConfig.DevelopmentConfig.imageTimeoutInMillis,
                            2, 2.0f));
            return request;
        }
    }

    public RetryImageLoader imageLoader;

    public static synchronized LoyaltyApp getInstance() {
        return instance;
    }

    public static void setConnected(boolean isConnected) {
        connected = isConnected;
    }

    public static boolean isOffline() {
        return !connected;
    }

    public static void setReloadPending() {
        reloadPending = true;
    }

    public static void clearReloadPending() {
        reloadPending = false;
    }

    public static boolean isReloadPending() {
        return reloadPending;
    }

    /**
     * Empty hook; ConnectivityFragment calls it before showing the disconnected view.
     */
    public static void beginSession() {

    }

    /**
     * Empty hook; ConnectivityFragment calls it on the first response and on detach.
     */
    public static void endSession() {

    }

    /**
     * Built once. The branch depends on whether onCreate managed to create httpStack.
     */
    public final RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            if (httpStack != null) {
                // NoCache keeps responses off disk; this constructor does not start the
                // dispatchers, so start() is needed, whereas Volley.newRequestQueue starts its
                // queue itself.
                requestQueue = new RequestQueue(new NoCache(), new BasicNetwork(httpStack));
                requestQueue.start();
            } else {
                requestQueue = Volley.newRequestQueue(getApplicationContext());
            }
        }

        return requestQueue;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;

        // Seeds the flag so isOffline is correct before any broadcast arrives.
        LoyaltyApp.setConnected(NetworkStatusMonitor.isNetworkConnected(getApplicationContext()));
        // Each connectivity broadcast makes the monitor re-check the network and pass the
        // result on to setConnected.
        BehaviorSubject<Boolean> connectivity = BehaviorSubject.create();
        // Subscribing before the monitor is registered means no published value is missed.
        connectivity.subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean isConnected) {
                LoyaltyApp.setConnected(isConnected);
            }
        });
        EventBus.getDefault().register(new NetworkStatusMonitor(getApplicationContext(), connectivity));
        registerReceiver(new NetworkStateChangedReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        FacebookSdk.sdkInitialize(getApplicationContext());

        // Socket factory backed by the platform's default trust managers.
        try {
            TrustManagerFactory trustManagerFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the system's default trust store.
            trustManagerFactory.init((KeyStore)null);

            SSLContext sslcontext = SSLContext.getInstance("TLS");
            // Null key managers mean no client certificate; a null SecureRandom selects the
            // default source.
            sslcontext.init(null, trustManagerFactory.getTrustManagers(), null);

            SSLSocketFactory socketFactory = sslcontext.getSocketFactory();
            // The null first argument means URLs are not rewritten.
            httpStack = new HurlStack(null, socketFactory);
        } catch (GeneralSecurityException e) {
            // On failure httpStack stays null, so getRequestQueue() takes its fallback branch.
            e.printStackTrace();
        }
    }
}
