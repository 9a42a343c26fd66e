/*
 * Keeps bitmaps in memory for Volley's ImageLoader, keyed by URL, and evicts the least recently
 * used ones once their total size passes the limit. Both the entry sizes and the limit are counted
 * in kilobytes, so they compare directly.
 */
package com.lorbelix.pib.manager;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

public class LruBitmapCache extends LruCache<String, Bitmap>
        implements ImageLoader.ImageCache {

    public static int defaultCacheSize() {
        // Example: a 256 MB heap limit is 262,144 KB, which gives a 32,768 KB cache.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        // Use 1/8th of the available memory for this memory cache.
        return maxMemory / 8;
    }

    public LruBitmapCache() {
        this(defaultCacheSize());
    }

    public LruBitmapCache(int sizeInKiloBytes) {
        super(sizeInKiloBytes);
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        return sizeOfBitmap(key, value);
    }

    protected int sizeOfBitmap(String key, Bitmap value){
        // Row bytes times height is the pixel buffer size; integer division counts a bitmap under
        // 1 KB as 0.
        return value.getRowBytes() * value.getHeight() / 1024;
    }

    @Override
    public Bitmap getBitmap(String url) {
        return get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        put(url, bitmap);
    }
}
