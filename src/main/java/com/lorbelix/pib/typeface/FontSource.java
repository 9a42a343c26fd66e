/*
 * Describes a font by its asset path, with a validity check to call before use.
 */
package com.lorbelix.pib.typeface;

/**
 * Where a font comes from: a path under the app's assets.
 */
public interface FontSource {

    boolean isValid();

    String getAssetPath();
}
