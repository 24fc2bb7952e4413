package no.dravanor.loyaltyapp.core.util;

import android.app.Application;
import android.graphics.Bitmap;

import com.facebook.FacebookSdk;

import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import no.dravanor.loyaltyapp.core.AppConfig;

/**
 * A single Application instance exposed statically; getInstance() returns null until onCreate
 * runs.
 */
public class LoyaltyApp extends Application {

    public static final String TAG = LoyaltyApp.class.getSimpleName();

    private static LoyaltyApp instance;

    public com.a.a.m requestQueue;

    /**
     * Shared by every screen; false until onCreate sets the real state.
     */
    private static boolean connected;
    private static boolean reloadPending;

    private static com.a.a.a.f_2 imageCache;

    /**
     * Every request built by the superclass gets a fresh retry policy using the configured image
     * timeout.
     */
    public static final class RetryImageLoader extends com.a.a.a.h {

        public RetryImageLoader(com.a.a.m queue, com.a.a.a.h.b_2 imageCache) {
            super(queue, imageCache);
        }

        @Override
        protected final com.a.a.l<Bitmap> a(String requestUrl, int width, int height, String key) {
            final com.a.a.l<Bitmap> request = super.a(requestUrl, width, height, key);
            request.setRetryPolicy(
                    new com.a.a.d_2(AppConfig.DevelopmentConfig.imageTimeoutInMillis,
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
     * Empty bodies: the calls from ConnectivityFragment currently have no effect.
     */
    public static void beginSession() {

    }

    public static void endSession() {

    }

    /**
     * Built once. The branch depends on whether onCreate managed to create imageCache.
     */
    public final com.a.a.m getRequestQueue() {
        if (requestQueue == null) {
            if (imageCache != null) {
                requestQueue = new com.a.a.m(new com.a.a.a.k(), new com.a.a.a.a_2(imageCache), (byte) 0);
                requestQueue.a();
            } else {
                requestQueue = com.a.a.a.m.a(getApplicationContext());
            }
        }

        return requestQueue;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Set first so that getInstance() works during the rest of startup.
        instance = this;

        LoyaltyApp.setConnected(NetworkChangedReceiver.isConnected(getApplicationContext()));
        getApplicationContext();

        FacebookSdk.sdkInitialize(getApplicationContext());

        // Socket factory backed by the platform's default trust managers.
        try {
            TrustManagerFactory trustManagerFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default trust store.
            trustManagerFactory.init((KeyStore)null);

            SSLContext sslcontext = SSLContext.getInstance("TLS");
            // Null key managers and a null random source select the defaults.
            sslcontext.init(null, trustManagerFactory.getTrustManagers(), null);

            SSLSocketFactory socketFactory = sslcontext.getSocketFactory();
            imageCache = new com.a.a.a.g(socketFactory);
        } catch (GeneralSecurityException e) {
            // On failure imageCache stays null, so getRequestQueue() takes its fallback branch.
            e.printStackTrace();
        }
    }
}
