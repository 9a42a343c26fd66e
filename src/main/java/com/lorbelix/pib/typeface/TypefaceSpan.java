/*
 * Applies one Typeface to a span of text for both drawing and measuring, so line widths match the
 * drawn glyphs.
 */
package com.lorbelix.pib.typeface;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Sets its typeface on the text it covers.
 */
public class TypefaceSpan extends MetricAffectingSpan {

    private final Typeface typeface;

    public TypefaceSpan(Typeface typeface) {
        this.typeface = typeface;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        apply(paint);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        apply(paint);
    }

    /**
     * Shared by both overrides; setting the typeface only when drawing would leave measurement
     * using the old font.
     */
    private void apply(Paint paint) {
        paint.setTypeface(typeface);
    }
}
