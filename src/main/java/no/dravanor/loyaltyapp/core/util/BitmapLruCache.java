package no.dravanor.loyaltyapp.core.util;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

public final class BitmapLruCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

    // Cache size in kilobytes: an eighth of the maximum heap.
    public BitmapLruCache() {
        // The unit must match sizeOf(): a 262144 KB heap gives 32768 KB.
        this((int) (Runtime.getRuntime().maxMemory() / 1024L) / 8);
    }

    private BitmapLruCache(int sizeInKiloBytes) {
        super(sizeInKiloBytes);
    }

    // Looks up a cached bitmap by its url.
    @Override
    public final Bitmap getBitmap(String url) {
        return get(url);
    }

    // Stores a bitmap under its url.
    @Override
    public final void putBitmap(String url, Bitmap bitmap) {
        put(url, bitmap);
    }

    // Size of an entry in kilobytes.
    @Override
    protected final int sizeOf(String key, Bitmap bitmap) {
        // The result is in kilobytes, rounded down: 1000 row bytes × 500 rows = 500000 bytes,
        // which gives 488. Bitmaps under 1 KB count as 0.
        return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
    }
}
