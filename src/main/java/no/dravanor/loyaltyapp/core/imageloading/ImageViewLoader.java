package no.dravanor.loyaltyapp.core.imageloading;

import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.ImageView;

import com.a.a.a.h;
import com.a.a.l;

import java.lang.ref.WeakReference;

import no.dravanor.loyaltyapp.core.util.BitmapLruCache;
import no.dravanor.loyaltyapp.core.util.LoyaltyApp;

public final class ImageViewLoader {
    private h.c_2 request;
    // loader that issued the current request, needed to cancel it
    private h requestLoader;
    final WeakReference<ImageView> viewRef;

    public ImageViewLoader(ImageView imageView) {
        viewRef = new WeakReference<>(imageView);
    }

    public final void load(final String imageUrl, final LoadCallback callback) {
        final ImageView imageView = viewRef.get();
        if (imageView == null) return; // no need to load data if imageView is null

        imageView.setTag(imageUrl);
        if (request != null) {
            // cancel the previous request for this view
            h.c_2 previous = request;
            if (previous.b != null) {
                h.a_2 inFlight = requestLoader.c.get(previous.c);
                if (inFlight != null) {
                    if (inFlight.a(previous)) {
                        requestLoader.c.remove(previous.c);
                    }
                } else {
                    h.a_2 batched = requestLoader.d.get(previous.c);
                    if (batched != null) {
                        batched.a(previous);
                        if (batched.c.size() == 0) {
                            requestLoader.d.remove(previous.c);
                        }
                    }
                }
            }
        }

        LoyaltyApp app = LoyaltyApp.getInstance();
        app.ensureRequestQueue();
        if (app.imageLoader == null) {
            app.imageLoader = new LoyaltyApp.CachedImageLoader(app.requestQueue, new BitmapLruCache());
        }
        final h imageLoader = app.imageLoader;
        h.d_2 listener = new h.d_2() {
            @Override
            public final void a(h.c_2 response) {
                ImageView imageView = viewRef.get();
                if (imageView == null) return; // no need to load data if there is no view to display
                String nowUrl = (String) imageView.getTag();
                if (response.a == null) {
                    return;
                }
                if (response.d.equals(nowUrl)) {
					callback.onLoaded(imageView, response.a);
                }

            }

            @Override
            public final void onErrorResponse(com.a.a.s error) {
                new StringBuilder("Image Load Error: ").append(error.getMessage());
            }
        };

        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("ImageLoader must be invoked from the main thread.");
        }
        String cacheKey = new StringBuilder(imageUrl.length() + 12).append("#W0#H0").append(imageUrl).toString();
        Bitmap cachedBitmap = imageLoader.b.a(cacheKey);
        h.c_2 container;
        if (cachedBitmap != null) {
            container = imageLoader.new c_2(cachedBitmap, imageUrl, null, null);
            listener.a(container);
        } else {
            container = imageLoader.new c_2(null, imageUrl, cacheKey, listener);
            listener.a(container);
            h.a_2 pending = imageLoader.c.get(cacheKey);
            if (pending != null) {
                pending.c.add(container);
            } else {
                l<Bitmap> newRequest = imageLoader.a(imageUrl, 0, 0, cacheKey);
                imageLoader.a.a(newRequest);
                imageLoader.c.put(cacheKey, imageLoader.new a_2(newRequest, container));
            }
        }
        request = container;
        requestLoader = imageLoader;
    }

    public interface LoadCallback {
        void onLoaded(ImageView targetView, Bitmap bitmap);
    }
}
