/*
 * Builds a context whose resources use the locale of Constants.languageId, mapping the stored id
 * to a two-letter language code.
 */
package com.lorbelix.pib.typeface;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import com.lorbelix.pib.util.Constants;

import java.util.Locale;

/**
 * Gives a context the locale of the language chosen in the language dialog.
 */
public class LocaleWrapper {

    public static Context wrap(Context context) {
        // Configuration.setLocale and createConfigurationContext need API 17, so older devices get
        // the context back unchanged.
        if (Build.VERSION.SDK_INT < 17) {
            return context;
        }
        // Works on a copy, so the original context's configuration is not modified.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(new Locale(languageCode(Constants.languageId)));
        return context.createConfigurationContext(configuration);
    }

    /**
     * The language ids are those LanguageSelectionDialog stores.
     */
    static String languageCode(int languageId) {
        switch (languageId) {
            case 2: return "hi";
            case 3: return "ur";
            case 4: return "bn";
            case 8: return "kn";
            case 9: return "mr";
            case 10: return "as";
            case 11: return "ta";
            case 15: return "ml";
            case 16: return "te";
            case 18: return "or";
            // Any id not listed above, such as 5, maps to English.
            default: return "en";
        }
    }
}
