/*
 * Applies custom fonts to TextViews and finds which font asset path a view asks for.
 * applyFontWithFallback tries an override path first and falls back to a FontSource, with each
 * path loaded through TypefaceCache. applyTypeface sets the typeface and, when span is true, also
 * wraps the text in a cached TypefaceSpan and re-spans it after every edit. The get…Text readers
 * look the path up in a raw XML attribute, a styled attribute, the view's textAppearance or a
 * theme style, reading index 0 of the given attribute array and recycling each TypedArray. Two
 * probes check once for support-library classes and cache the answer.
 */
package com.lorbelix.pib.typeface;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public final class TypefaceUtils {

    /**
     * A one-element array, so index 0 of the resulting TypedArray is textAppearance.
     */
    public static final int[] TEXT_APPEARANCE_ATTRS = { android.R.attr.textAppearance };

    /**
     * Null means not yet checked; the first call fills it in.
     */
    private static Boolean toolbarAvailable = null;

    private static Boolean appCompatTextAvailable = null;

    public static CharSequence spanTypeface(CharSequence s, Typeface typeface) {
        // Null or empty text is returned unchanged with no span.
        if (s == null || s.length() <= 0) {
            return s;
        }

        // Existing Spannable text is changed in place; anything else is copied, e.g. a String
        // "abc" becomes a new SpannableString spanned from 0 to 3.
        final Spannable spannable = (s instanceof Spannable) ? (Spannable)s : new SpannableString(s);
        // Exclusive at both ends, so text later inserted at either edge falls outside the span;
        // the watcher in applyTypeface re-spans after edits.
        spannable.setSpan(TypefaceCache.getTypefaceSpan(typeface), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    public static boolean applyTypeface(final TextView textView, final Typeface typeface, final boolean span) {
        if (textView == null || typeface == null) {
            return false;
        }
        // ORing keeps any flags already set while adding subpixel positioning and anti-aliasing.
        textView.setPaintFlags(textView.getPaintFlags()|Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        textView.setTypeface(typeface);
        if (span) {
            // -- if already appended text change to new custom font
            final CharSequence charSequence = textView.getText();
            textView.setText(TypefaceUtils.spanTypeface(charSequence, typeface), TextView.BufferType.SPANNABLE);

            // -- if append text again - it changes to new custom typeface
            textView.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

                @Override
                public void afterTextChanged(Editable editable) {
                    // The return value is not needed because the Editable is itself Spannable and
                    // gets the span in place.
                    spanTypeface(editable, typeface);
                }
            });
        }
        return true;
    }

    static boolean applyTypefaceFromAsset(final Context context, final TextView textView, final String assetPath, final boolean span) {
        // The asset path is not checked here; a bad path yields a null typeface, and applyTypeface
        // then returns false.
        if (textView == null || context == null) {
            return false;
        }
        final Typeface typeface = TypefaceCache.loadTypeface(context.getAssets(), assetPath);
        return applyTypeface(textView, typeface, span);
    }

    static void applyFont(final Context context, final TextView textView, final FontSource fontSource, final boolean span) {
        if (context == null || textView == null || fontSource == null) {
            return;
        }
        // An invalid FontSource is skipped without touching the view.
        if (!fontSource.isValid()){
            return;
        }
        applyTypefaceFromAsset(context, textView, fontSource.getAssetPath(), span);
    }

    static void applyFontWithFallback(final Context context, final TextView textView, final FontSource defaultFontSource, final String overrideAssetPath, final boolean span) {
        if (context == null || textView == null || defaultFontSource == null) {
            return;
        }

        // Example: if the override path's asset fails to load, loadTypeface returns null and
        // applyTypeface returns false, so the default source is applied instead.
        if (!TextUtils.isEmpty(overrideAssetPath) && applyTypefaceFromAsset(context, textView, overrideAssetPath, span)) {
            // Override asset path is valid so we successfully applied that typeface
        } else {
            applyFont(context, textView, defaultFontSource, span);
        }
    }

    static String getAttributeText(final Context context, final AttributeSet attrs, final int[] attrsIds) {
        if (attrsIds == null || attrs == null) {
            return null;
        }
        String attributeName = null;
        try {
            // Only attrsIds[0] is used; its resource entry name is the attribute name read from
            // XML, with no namespace.
            attributeName = context.getResources().getResourceEntryName(attrsIds[0]);
        } catch (Resources.NotFoundException ex) {
            return null;
        }

        int attributeResourceId = attrs.getAttributeResourceValue(null, attributeName, -1);
        // A positive resource reference is resolved as a string resource; otherwise the raw
        // attribute value, which may be null, is returned.
        return (attributeResourceId > 0) ? context.getString(attributeResourceId) : attrs.getAttributeValue(null, attributeName);
    }

    static String getStyledText(final Context context, final AttributeSet attrs, final int[] attrsIds) {
        if (attrsIds == null || attrs == null) {
            return null;
        }
        // Unlike getAttributeText, this resolves the value through styles and the theme.
        final TypedArray ta = context.obtainStyledAttributes(attrs, attrsIds);
        if (ta != null) {
            String textAttributeStyle = null;
            try {
                textAttributeStyle = ta.getString(0);
            } catch (Exception exception) {
            } finally {
                // Recycled in finally, so the array is released even if reading throws.
                ta.recycle();
            }

            // An empty value is treated as missing.
            if (!TextUtils.isEmpty(textAttributeStyle)) {
                return textAttributeStyle;
            }
        }
        return null;
    }

    static String getTextAppearanceText(final Context context, final AttributeSet set, final int[] attrsIds) {
        if (attrsIds == null || set == null) {
            return null;
        }

        // First step: find the style id set as textAppearance on this view.
        final TypedArray textAppearance = context.obtainStyledAttributes(set, TEXT_APPEARANCE_ATTRS);
        int textAppearanceId = -1;

        if (textAppearance != null) {
            try {
                textAppearanceId = textAppearance.getResourceId(0, -1);
            } catch (Exception ignored) {
                return null;
            } finally {
                textAppearance.recycle();
            }
        }

        // Second step: read attrsIds[0] from that style.
        final TypedArray appearance = context.obtainStyledAttributes(textAppearanceId, attrsIds);
        if (appearance != null) {
            try {
                return appearance.getString(0);
            } catch (Exception ignored) {
                return null;
            } finally {
                appearance.recycle();
            }
        }
        return null;
    }

    static String getThemeAttrText(final Context context, final int themeAttr, final int[] attrIds) {
        if (themeAttr == -1 || attrIds == null) {
            return null;
        }
        final Resources.Theme currentTheme = context.getTheme();
        TypedValue ta = new TypedValue();
        // With resolveRefs true, references are followed, so resourceId names the style the theme
        // attribute points to.
        currentTheme.resolveAttribute(themeAttr, ta, true);

        final TypedArray appearance = currentTheme.obtainStyledAttributes(ta.resourceId, attrIds);
        try {
            return appearance.getString(0);
        } catch (Exception ignored) {
        } finally {
            appearance.recycle();
        }
        return null;

    }

    /**
     * This will resolve theme attribute which will have another reference on "style" tag
     */
    static String getThemeAttrReferenceText(final Context context, final int themeAttr, final int referenceAttr, final int[] attrIds) {
        // Resolves in three hops: the theme attribute to a style, referenceAttr inside it to a
        // second style, then attrsIds[0] from that one.
        if (themeAttr == -1 || attrIds == null) {
            return null;
        }
        final Resources.Theme currentTheme = context.getTheme();
        TypedValue ta = new TypedValue();
        currentTheme.resolveAttribute(themeAttr, ta, true);

        final TypedArray toolbarTitleAppearance = currentTheme.obtainStyledAttributes(ta.resourceId, new int[]{referenceAttr});
        int titleAppearanceStyle = -1;
        try {
            titleAppearanceStyle = toolbarTitleAppearance.getResourceId(0, -1);
        } catch (Exception ignored) {
            return null;
        } finally {
            toolbarTitleAppearance.recycle();
        }
        // If the first style has no reference, the lookup ends with null.
        if (titleAppearanceStyle == -1) {
            return null;
        }

        final TypedArray appearance = context.obtainStyledAttributes(titleAppearanceStyle, attrIds);
        if (appearance != null) {
            try {
                return appearance.getString(0);
            } catch (Exception ignored) {
                return null;
            } finally {
                appearance.recycle();
            }
        }
        return null;

    }

    /**
     * After the first call the cached answer is returned without another class lookup.
     */
    static boolean isToolbarAvailable() {
        if (toolbarAvailable == null) {
            try {
                Class.forName("android.support.v7.widget.Toolbar");
                toolbarAvailable = true;
            } catch (ClassNotFoundException e) {
                toolbarAvailable = false;
            }
        }

        return toolbarAvailable;
    }

    /**
     * Same one-time probe as isToolbarAvailable, for the support AppCompatTextView class.
     */
    static boolean isAppCompatTextAvailable() {
        if (appCompatTextAvailable == null) {
            try {
                Class.forName("android.support.v7.widget.AppCompatTextView");
                appCompatTextAvailable = true;
            } catch (ClassNotFoundException e) {
                appCompatTextAvailable = false;
            }
        }

        return appCompatTextAvailable;
    }

}
