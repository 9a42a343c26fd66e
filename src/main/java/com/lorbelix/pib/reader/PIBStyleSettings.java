/*
 * Holds the reader's font family and day/night theme and turns them into the stylesheet that
 * reader pages link to. The single instance reads SharedPreferences in its constructor and then
 * calls updateStyles at once. updateStyles formats a CSS string on a background thread and hands
 * it to HtmlFileStore.saveCss, which writes it on yet another thread. Body class names in that CSS
 * match FontStyle.getFamily and Theme.getName, which ReaderUtils.buildReaderHtml and
 * WebViewActivity add to the page body. Both text colors live in one file, while the link color
 * follows the current theme.
 */
package com.lorbelix.pib.reader;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import com.lorbelix.pib.R;
import com.lorbelix.pib.application.PIBApplication;
import com.lorbelix.pib.util.Constants;

import java.util.Locale;

public class PIBStyleSettings {
    /**
     * Built eagerly when the class is first used, so preferences are read and the CSS is
     * regenerated at that moment.
     */
    private static PIBStyleSettings instance = new PIBStyleSettings();
    private final SharedPreferences prefs;
    /**
     * Only ever set to 9.0, so getFontScale always returns 0.9.
     */
    private float textScale;
    private FontStyle fontStyle;
    private Theme theme;

    private PIBStyleSettings() {
        prefs = PreferenceManager.getDefaultSharedPreferences(PIBApplication.getContext());
        textScale = 9.0f;
        // The stored value must be the exact name of an enum constant. Enum.valueOf throws
        // IllegalArgumentException for anything else, and that makes construction fail.
        fontStyle = FontStyle.valueOf(prefs.getString("prefFontStyle", FontStyle.SERIF.name()));
        // A saved theme always wins. Constants.nightMode only chooses the default when nothing is
        // stored.
        if (Constants.nightMode) {
            theme = Theme.valueOf(prefs.getString("prefThem", Theme.NIGHT.name()));
        } else {
            theme = Theme.valueOf(prefs.getString("prefThem", Theme.DAY.name()));
        }
        // Runs on every construction, including each reload, so a changed theme rewrites
        // styles.css.
        updateStyles();
    }

    public static PIBStyleSettings getInstance() {
        return instance;
    }

    /**
     * Puts a fresh instance in place that reads the preferences again. The object this is called
     * on, and any reference callers still hold, keep their old values.
     */
    public void reload() {
        instance = new PIBStyleSettings();
    }

    /**
     * Example: 9.0 / 10.0 = 0.9.
     */
    public float getFontScale() {
        return textScale / 10.0f;
    }

    public enum FontStyle {
        SERIF {
            @Override
            public String getFamily() {
                return "serif";
            }
        };

        public abstract String getFamily();
    }

    /**
     * Each constant maps to color resources, and getName is the body class name that the CSS
     * selects.
     */
    public enum Theme {
        DAY {
            @Override
            public String getName() {
                return "day";
            }

            @Override
            int getTextColor() {
                return resources.getColor(R.color.colorDarkText);
            }

            @Override
            int getBackgroundColor() {
                return resources.getColor(R.color.colorLightBackground);
            }

            @Override
            int getLinksColor() {
                return resources.getColor(R.color.colorDarkLinks);
            }
        },
        NIGHT {
            @Override
            public String getName() {
                return "night";
            }

            @Override
            int getTextColor() {
                return resources.getColor(R.color.colorLightText);
            }

            @Override
            int getLinksColor() {
                return resources.getColor(R.color.colorLightLinks);
            }

            @Override
            int getBackgroundColor() {
                return resources.getColor(R.color.colorBlackBackground);
            }
        };

        /**
         * Loaded from the application context once, when Theme is initialized. The color methods
         * read it only when they are called, which is after that initialization.
         */
        private static Resources resources = PIBApplication.getContext().getResources();

        public abstract String getName();

        abstract int getTextColor();

        abstract int getLinksColor();

        abstract int getBackgroundColor();
    }

    public Theme getTheme() {
        return theme;
    }

    public FontStyle getFontStyle() {
        return fontStyle;
    }

    public void updateStyles() {
        new Thread() {
            @Override
            public void run() {
                // With the fixed scale this is round(120 * 0.9) = 108, giving a body font size of
                // 108%.
                int fontSize = Math.round(120f * getFontScale());
                // Only the current theme's link color is written into the CSS, so links change
                // color only when this CSS is rebuilt.
                String linksColor = toHexColor(theme.getLinksColor());
                int h2Scale = 80;
                int h3Scale = 90;
                // Locale.US keeps the %d numbers in ASCII digits, and %% is a literal percent
                // sign. The arguments fill the placeholders in order: body size, link color, the
                // h2 a and h3 a sizes (80 and 90), then the day and night text colors for body.day
                // and body.night.
                String cssString = String.format(Locale.US, "body {" +
                                "font-size: %d%%; text-align: justify; word-wrap: break-word; font-weight: 400;" +
                                "}" +
                                "h1 {" +
                                "font-size: 130%%; font-weight: 400; text-align: left; padding-top: 0.8em;" +
                                "}" +
                                "h2 {" +
                                "font-size: 125%%; font-weight: 400; margin-top: 1em;" +
                                "}" +
                                "h3 {" +
                                "font-size: 112%%; font-weight: 600; margin-top: 1em;" +
                                "}" +
                                "h4 {" +
                                "font-size: 100%%; font-weight: 600; margin-top: 1em;" +
                                "}" +
                                "h5 {" +
                                "font-size: 100%%; font-weight: 600; margin-top: 1em;" +
                                "}" +
                                "h6 {" +
                                "font-size: 100%%; font-weight: 600; margin-top: 1em;" +
                                "}" +
                                "strong {" +
                                "font-weight: 600;" +
                                "}" +
                                "hr {" +
                                "display: none" +
                                "}" +
                                "p {" +
                                "font-weight: 400;" +
                                "}" +
                                "small {" +
                                "font-size: 80%%;" +
                                "}" +
                                "small.sitename {" +
                                "border-bottom: 1px solid rgba(107, 107, 107, 0.9); display: block; padding-bottom: 0.5em;  margin-bottom: 1em;margin-top: 1em; opacity: 0.7;" +
                                "}" +
                                "small.thd1 {" +
                                "display: block; padding-bottom: 0.5em;  margin-bottom: 1em;margin-top: 1em; opacity: 0.7;" +
                                "}" +
                                "a {" +
                                "color: %s; text-decoration: none;" +
                                "}" +
                                "h2 a {" +
                                "font-size: %d%%;" +
                                "}" +
                                "h3 a {" +
                                "font-size: %d%%;" +
                                "}" +
                                "img {" +
                                "width: 100%%; margin: 1em auto;" +
                                "} " +
                                "span {word-wrap: break-word;}" +
                                "blockquote {" +
                                "border-left: 3px solid rgba(107, 107, 107, 0.5); font-style: italic; margin-left: 1em; padding-left: 0.5em" +
                                "}" +
                                "ul {" +
                                "margin-left: -0.5em;" +
                                "}" +
                                "ol {" +
                                "margin-left: -0.5em;" +
                                "}" +
                                "li {" +
                                "padding-top: 0.5em;" +
                                "}" +
                                "figcaption * {" +
                                "font-size: 75%%; opacity: 0.7;" +
                                "}" +
                                "table, th, td {" +
                                "}" +
                                "td {" +
                                "padding: 10px;" +
                                "}" +

                                "body.day{" +
                                "color: %s;" +
                                "}" +
                                "body.night{" +
                                "color: %s;" +
                                "}" +

                                "body.serif{" +
                                "font-family: serif; line-height: 1.5;" +
                                "}" +
                                "body.sans{" +
                                "font-family: sans-serif; line-height: 1.5; " +
                                "}" +
                                "", fontSize, linksColor, h2Scale, h3Scale,
                        toHexColor(Theme.DAY.getTextColor()), toHexColor(Theme.NIGHT.getTextColor())
                );
                // saveCss writes on its own thread, so the file may change shortly after this
                // thread ends.
                HtmlFileStore.getInstance(PIBApplication.getContext()).saveCss(cssString);
            }
        }.start();
    }

    /**
     * Drops the alpha byte and prints six uppercase hex digits, so 0xFF1A2B3C becomes #1A2B3C.
     * Small RGB values are zero-padded, so 0xFF00000A becomes #00000A.
     */
    private String toHexColor(int color) {
        return String.format("#%06X", (0xFFFFFF & color));
    }
}
