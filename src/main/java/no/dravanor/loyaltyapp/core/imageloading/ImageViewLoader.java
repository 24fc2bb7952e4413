/*
 * Loads an image URL into an ImageView through the app-wide Volley ImageLoader, holding the view
 * weakly so a pending load does not keep it alive. The view's tag records the most recently
 * requested URL, and a bitmap is delivered only while its URL still matches. A reused view that
 * was given a newer URL therefore ignores late results for the old one. Starting a load cancels
 * this loader's previous request.
 */
package no.dravanor.loyaltyapp.core.imageloading;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.VolleyError;

import java.lang.ref.WeakReference;

import no.dravanor.loyaltyapp.core.util.BitmapLruCache;
import no.dravanor.loyaltyapp.core.util.LoyaltyApp;

public final class ImageViewLoader {
    private ImageLoader.ImageContainer request;
    // loader that issued the current request, needed to cancel it
    private ImageLoader requestLoader;
    final WeakReference<ImageView> viewRef;

    public ImageViewLoader(ImageView imageView) {
        viewRef = new WeakReference<>(imageView);
    }

    public final void load(final String imageUrl, final LoadCallback callback) {
        final ImageView imageView = viewRef.get();
        if (imageView == null) return; // no need to load data if imageView is null

        // Tagging before the request starts lets the callback tell whether this URL is still
        // wanted.
        imageView.setTag(imageUrl);
        if (request != null) {
            request.cancelRequest();
        }

        LoyaltyApp app = LoyaltyApp.getInstance();
        // The returned queue is discarded; the requestQueue field is read directly below.
        app.getRequestQueue();
        // Created once and stored on the app, so every loader shares the same bitmap cache.
        if (app.imageLoader == null) {
            app.imageLoader = new LoyaltyApp.RetryImageLoader(app.requestQueue, new BitmapLruCache());
        }
        final ImageLoader imageLoader = app.imageLoader;
        ImageLoader.ImageListener listener = new ImageLoader.ImageListener() {
            @Override
            public final void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                ImageView imageView = viewRef.get();
                if (imageView == null) return; // no need to load data if there is no view to display
                String nowUrl = (String) imageView.getTag();
                // Volley first calls back immediately with a null bitmap when the image is not
                // cached; that call is skipped and the real bitmap arrives later.
                if (response.getBitmap() == null) {
                    return;
                }
                if (response.getRequestUrl().equals(nowUrl)) {
					callback.onLoaded(imageView, response.getBitmap());
                }

            }

            @Override
            public final void onErrorResponse(VolleyError error) {
                // The placeholder stays.
            }
        };

        request = imageLoader.get(imageUrl, listener);
        requestLoader = imageLoader;
    }

    public interface LoadCallback {
        void onLoaded(ImageView targetView, Bitmap bitmap);
    }
}
