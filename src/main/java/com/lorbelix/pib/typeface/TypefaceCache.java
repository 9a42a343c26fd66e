/*
 * Process-wide caches, each map locked on itself. One loads every font asset path at most once,
 * remembering failures as null; the other shares one TypefaceSpan per typeface.
 */
package com.lorbelix.pib.typeface;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public final class TypefaceCache {

    private static final Map<String, Typeface> typefaceCache = new HashMap<>();
    private static final Map<Typeface, TypefaceSpan> spanCache = new HashMap<>();

    public static Typeface loadTypeface(final AssetManager assetManager, final String assetPath) {
        synchronized (typefaceCache) {
            // Uses containsKey rather than a null check, so a path that failed before returns its
            // cached null instead of being retried.
            if (!typefaceCache.containsKey(assetPath)) {
                try {
                    final Typeface typeface = Typeface.createFromAsset(assetManager, assetPath);
                    typefaceCache.put(assetPath, typeface);
                    return typeface;
                } catch (Exception ex) {
                    Log.w("Calligraphy", "Can't create asset from " + assetPath + ". Make sure you have passed in the correct path and file name.", ex);
                    // Storing null marks the path as failed for later calls.
                    typefaceCache.put(assetPath, null);
                    return null;
                }
            }
            return typefaceCache.get(assetPath);
        }
    }

    public static TypefaceSpan getTypefaceSpan(final Typeface typeface) {
        // A null typeface gets no span and nothing is cached.
        if (typeface == null) {
            return null;
        }
        synchronized (spanCache) {
            if (!spanCache.containsKey(typeface)) {
                final TypefaceSpan typefaceSpan = new TypefaceSpan(typeface);
                spanCache.put(typeface, typefaceSpan);
                return typefaceSpan;
            }
            return spanCache.get(typeface);
        }
    }

    public static boolean isCachedTypeface(final Typeface typeface) {
        // True only for typefaces this cache created, found by scanning all cached values.
        return (typeface != null && typefaceCache.containsValue(typeface));
    }

}
