package com.lorbelix.pib.util;

import android.content.Context;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.widget.TextView;

import com.lorbelix.pib.application.PIBApplication;
import com.lorbelix.pib.manager.AppPreferences;
import com.lorbelix.pib.payment.PaymentManager;
import com.lorbelix.pib.typeface.TypefaceCache;
import com.lorbelix.pib.typeface.TypefaceUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AppUtils {

    private static ConnectivityManager connectivityManager;
    /**
     * Until set, the three getters below return 17, 19 and 12.
     */
    private static int fontSize = 17;

    /**
     * The app's default text size, for text that does not follow the size chosen in Settings.
     */
    public static int getDefaultFontSize() {
        return 17;
    }

    public static String formatDateFromMillis(String dateInMills) {
        // A non-numeric string throws NumberFormatException here, outside formatDate's catch.
        return formatDate(Long.parseLong(dateInMills));
    }

    public static String formatDate(long dateInMills) {
        String date = "";
        try {
            // Uses the default locale and time zone. There is no space after the comma.
            DateFormat formatter = new SimpleDateFormat("MMM dd,yyyy HH:mm");
            date = formatter.format(new Date(dateInMills));
        } catch (Exception ex) {
        }
        // Any formatting failure gives "".
        return date;
    }

    /**
     * Each view takes the style as its text appearance and the font chosen in Settings, in the
     * style's bold or normal weight.
     */
    public static void setupViews(Context context, int style, TextView... textViews) {
        Typeface font = TypefaceCache.loadTypeface(context.getAssets(), PIBApplication.getInstance().getFontPath());
        for (TextView textView : textViews) {
            textView.setTextAppearance(context, style);
            Typeface styled = textView.getTypeface();
            TypefaceUtils.applyTypeface(textView, Typeface.create(font, styled == null ? Typeface.NORMAL : styled.getStyle()), false);
        }
    }

    public static int getFontSize() {
        return fontSize;
    }

    public static int getLargeFontSize() {
        return fontSize + 2;
    }

    public static int getSmallFontSize() {
        return fontSize - 5;
    }

    public static void setFontSize(int fontSize) {
        AppUtils.fontSize = fontSize;
    }

    public static String getUserAgent() {
        return System.getProperty("http.agent");
    }

    public static boolean isNetworkAvailable(Context context) {
        if (context == null)
            return false;

        if (connectivityManager == null)
            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null
                && networkInfo.isConnected();
    }

    public static void markRateUsRated() {
        // Record format is "<state>-<millis>-<userId>-<readCount>". shouldShowRateUs splits on
        // "-" and reads fields 1 to 3, so userId must not contain "-".
        AppPreferences.getInstance().putString("PREFF_RATE_US_STATUS_1", "rated-" + System.currentTimeMillis() + "-" + Constants.userId + "-" + Constants.storyReadCount);
    }

    public static void markRateUsClosed() {
        AppPreferences.getInstance().putString("PREFF_RATE_US_STATUS_1", "closed-" + System.currentTimeMillis() + "-" + Constants.userId + "-" + Constants.storyReadCount);
    }


    /**
     * Decides from the stored record whether to show Rate Us. Each time it decides to show, it
     * stores a "shown" record first.
     */
    public static boolean shouldShowRateUs() {
        String rateUsStatus = AppPreferences.getInstance().getString("PREFF_RATE_US_STATUS_1");

        /*
        * 1st case when there is no record of Rate Us.
        * For a user who read more stories than the threshold
        * */
        if (TextUtils.isEmpty(rateUsStatus)) {
            // Strictly greater: with rateThreshold 5 the first showing is on the sixth story read.
            if (Constants.storyReadCount > Constants.rateThreshold) {
                AppPreferences.getInstance().putString("PREFF_RATE_US_STATUS_1", "shown-" + System.currentTimeMillis() + "-" + Constants.userId + "-" + Constants.storyReadCount);
                return true;
            }
        } else {
            /*
             * Once the status is marked as shown, the dialog keeps being shown
             */
            if (rateUsStatus.contains("shown"))
                return true;

            String status[] = rateUsStatus.split("-");
            long lastShownTime = Long.parseLong(status[1]);
            int lastReadCount = Integer.parseInt(status[3]);
            String lastReportedUser = status[2];

            String currentReportedUser = Constants.userId;
            long currentTimeMillis = System.currentTimeMillis();
            int currentReadCount = Constants.storyReadCount;

            // Truncated to whole hours: 47.9 hours counts as 47.
            int hoursElapsed = (int) ((((currentTimeMillis - lastShownTime) / 1000)) / 3600);
            int readsSince = currentReadCount - lastReadCount;

            if (rateUsStatus.contains("closed")) {
                // With the defaults, closed waits 96 hours and 10 stories read.
                if (hoursElapsed >= (Constants.rateDelayHours * 2) &&
                        readsSince >= (Constants.rateThreshold * 2)) {
                    AppPreferences.getInstance().putString("PREFF_RATE_US_STATUS_1", "shown-" + System.currentTimeMillis() + "-" + Constants.userId + "-" + Constants.storyReadCount);
                    return true;
                }
            } else if (rateUsStatus.contains("declined")) {
                // With the defaults, declined waits 240 hours and 25 stories read.
                if (hoursElapsed >= (Constants.rateDelayHours * 5) &&
                        readsSince >= (Constants.rateThreshold * 5)) {
                    AppPreferences.getInstance().putString("PREFF_RATE_US_STATUS_1", "shown-" + System.currentTimeMillis() + "-" + Constants.userId + "-" + Constants.storyReadCount);
                    return true;
                }
            } else if (rateUsStatus.contains("rated")) {
                // After rating, it asks again only for a different userId, after 48 hours and 10
                // stories read.
                if (!currentReportedUser.equals(lastReportedUser) &&
                        hoursElapsed >= Constants.rateDelayHours &&
                        readsSince >= (Constants.rateThreshold * 2)) {
                    AppPreferences.getInstance().putString("PREFF_RATE_US_STATUS_1", "shown-" + System.currentTimeMillis() + "-" + Constants.userId + "-" + Constants.storyReadCount);
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Never for ad-free users. It is shown at most once: after the first record is written it
     * always returns false. With adFreeThreshold 8 that is the ninth story read.
     */
    public static boolean shouldShowGoAdFree() {
        if (PaymentManager.getInstance().isAdFree())
            return false;

        String goAdFreeStatus = AppPreferences.getInstance().getString("PREFF_GO_AD_FREE");

        /*
        * Only when there is no record of Go Ad Free yet,
        * for a user who read more stories than the threshold
        * */
        if (TextUtils.isEmpty(goAdFreeStatus)) {
            if (Constants.storyReadCount > Constants.adFreeThreshold) {
                AppPreferences.getInstance().putString("PREFF_GO_AD_FREE", "shown-" + System.currentTimeMillis() + "-" + Constants.userId + "-" + Constants.storyReadCount);
                return true;
            }
        }

        return false;
    }

}
