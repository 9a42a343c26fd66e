/*
 * Holds app-wide settings as public static, non-final fields that any code can change at run time.
 * These include the story read count and the thresholds that AppUtils checks before showing
 * prompts, the numeric type ids paired by index with label arrays, and the chosen language and
 * region. Each URL getter reads languageId and regionId at the moment it is called, so the URLs
 * follow whatever LanguageSelectionDialog last stored. The int arrays copy the type ids once, when
 * the class loads.
 */
package com.lorbelix.pib.util;

public class Constants {
    public static boolean styledStories = true;
    /**
     * Empty by default. The "rated" branch of shouldShowRateUs compares it with the user id saved
     * in the stored record.
     */
    public static String userId = "";

    /**
     * Starts at 0 each time the class loads. AppUtils checks it with a strict greater-than against
     * the thresholds and writes it into every prompt record.
     */
    public static int storyReadCount = 0;
    /**
     * shouldShowRateUs multiplies rateThreshold and rateDelayHours by 2 or 5, so changing either
     * one changes every wait period together.
     */
    public static int rateThreshold = 5;
    public static int rateDelayHours = 48;
    public static int adFreeThreshold = 8;

    public static int categoryIdOne = 1;
    public static int newsOnAirType = 2;
    public static int liveType = 3;
    public static int weeklyType = 4;
    public static int dailyType = 5;
    public static int newsOnAirDownloadsType = 6;
    public static int sectionIdOne = 7;
    public static int themesType = 8;
    public static int ministryInitiativesType = 9;


    public static int regionalType = 10;
    public static int categoryIdSeven = 11;

    public static String[] frequencyLabels = new String[]{"Live", "Daily", "Regional", "Weekly"};
    /**
     * Each entry pairs by index with frequencyLabels ("Live"→3, "Daily"→5, "Regional"→10,
     * "Weekly"→4), so keep both arrays the same length and order. Values are copied once at class
     * load, so later changes to the type fields do not reach this array.
     */
    public static int[] frequencyIds = new int[]{liveType, dailyType, regionalType, weeklyType};

    public static String[] sourceLabels = new String[]{"PIB Stories", "News on AIR"};
    public static int pibStoriesType = 0;
    /**
     * Pairs by index with sourceLabels. The first entry is pibStoriesType (0) as it was at class
     * load.
     */
    public static int[] sourceIds = new int[]{pibStoriesType, newsOnAirDownloadsType};

    public static String[] sectionLabels = new String[]{"Themes", "Initiatives by Ministries"};
    /**
     * Pairs by index with sectionLabels: "Themes" gives 8 and "Initiatives by Ministries" gives 9,
     * copied when the class loads.
     */
    public static int[] sectionIds = new int[]{themesType, ministryInitiativesType};

    /**
     * The defaults of region 3 and language 1 match what the English option in
     * LanguageSelectionDialog stores.
     */
    public static int regionId = 3;
    public static int languageId = 1;

    public static String languageName="English";
    public enum STORYTYPE
    {
        NEWS,AUDIO,INITIATIVES,AUDIO_REGIONAL
    }

    /**
     * Built from the current values on each call; with the defaults the query ends in
     * Lang=1&Regid=3.
     */
    public static String getNewsRssUrl() {
        return "http://pib.nic.in/RssMain.aspx?ModId=6&Lang=" + languageId + "&Regid=" + regionId;
    }

    public static String getFeaturedRssUrl() {
        return "http://pib.nic.in/RssMain.aspx?ModId=18&Lang=" + languageId + "&Regid=" + regionId;
    }

    public static String getPrintReleaseUrl() {
        String url;
        // Only languageId 2, which the Hindi option stores, selects the Hindi page. Every other
        // language falls back to the default page.
        if (languageId == 2) {
            url = "http://pib.nic.in/newsite/PrintHindiRelease.aspx?relid=";
        } else {
            url = "http://pib.nic.in/newsite/PrintRelease.aspx?relid=";
        }
        return url;
    }

    public static String getReleaseListUrl() {
        String url;
        if (languageId == 2) {
            url = "http://pib.nic.in/newsite/hindirelease.aspx";
        } else {
            url = "http://pib.nic.in/newsite/erelease.aspx";
        }

        return url;
    }

    public static String getBackgroundRssUrl() {
        return "http://www.pib.nic.in/RssMain.aspx?ModId=16";
    }

    public static String getInfographicsRssUrl() {
        return "http://pib.nic.in/RssMain.aspx?ModId=17";
    }

    public static String getDdNewsRssUrl() {
        return "http://ddnews.gov.in/rss-feeds";
    }

    public static String getFactsheetsRssUrl() {
        return "http://pib.nic.in/RssMain.aspx?ModId=16";
    }

    public static String getPmReleasesUrl() {
        return "http://pib.nic.in/newsite/pmreleases.aspx?mincode=61";
    }

    /**
     * Defaults to ROBOTOSLAB until other code replaces it.
     */
    public static FONTS fontType = FONTS.ROBOTOSLAB;

    public static enum FONTS {
        ROBOTOSLAB,
        MONOSPACE,
        SANS_SERIF,
        SERIF,
        PROXIMANOVA,
        ROBOTOSLAB_REGULAR,
        BOOKERALY,
        LITERATA,
        CAECELIA
    }

    public static String downloadPath = "/downloads";
    public static boolean nightMode = false;
}
