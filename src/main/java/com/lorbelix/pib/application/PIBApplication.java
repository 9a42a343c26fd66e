/*
 * Holds process-wide state for the app's screens. onCreate registers the instance and copies the
 * saved settings from AppPreferences into the static Constants fields. The getters then hand out a
 * lazily built Volley queue and image loader, the ministry list, the story list with its selected
 * story, and the chosen font path. The static accessors depend on onCreate having run, because
 * instance is null before then. getFontPath keeps its answer until resetFont clears it.
 */
package com.lorbelix.pib.application;

import android.app.Application;
import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.lorbelix.pib.manager.AppPreferences;
import com.lorbelix.pib.manager.LruBitmapCache;
import com.lorbelix.pib.models.Ministries;
import com.lorbelix.pib.models.Stories;
import com.lorbelix.pib.util.AppUtils;
import com.lorbelix.pib.util.Constants;

import java.util.ArrayList;

/**
 * The application: holds the one request queue and image loader, the ministries read from the
 * releases page and the list the story pager shows, and restores the saved settings at start.
 */
public class PIBApplication extends Application {

    /**
     * Set in onCreate; getAppContext dereferences it, so a call before onCreate throws a
     * NullPointerException.
     */
    private static PIBApplication instance;
    private static String cookie;
    /**
     * Starts as an empty Ministries, so getMinistries returns an empty list rather than null until
     * setMinistries replaces it.
     */
    private static Ministries ministries = new Ministries();

    private RequestQueue requestQueue;
    private ImageLoader imageLoader;
    private String fontPath;
    private ArrayList<Stories.Story> stories = new ArrayList<>();
    private Stories.Story selectedStory;

    public static PIBApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    public static Context getContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AppPreferences preferences = AppPreferences.getInstance();
        // Each read passes the current Constants value as its default, so a missing key leaves the
        // built-in setting unchanged.
        Constants.nightMode = preferences.getBoolean("PREF_NIGHT_MODE", Constants.nightMode);
        Constants.languageId = preferences.getInt("PREF_SELECTED_LANGUAGE_ID", Constants.languageId);
        Constants.regionId = preferences.getInt("PREF_SELECTED_REGION", Constants.regionId);
        // This overload takes no default; a null result keeps Constants.languageName as it is.
        String languageName = preferences.getString("PREF_SELECTED_LANGUAGE_NAME");
        if (languageName != null) {
            Constants.languageName = languageName;
        }
        Constants.styledStories = preferences.getBoolean("PREF_STYLED_STORY", Constants.styledStories);
        // The font is stored as its enum ordinal and turned back by indexing values(); a stored 2,
        // for example, selects the third FONTS constant.
        Constants.fontType = Constants.FONTS.values()[preferences.getInt("PREFF_SELECTED_FONT", Constants.fontType.ordinal())];
        AppUtils.setFontSize(preferences.getInt("PREFF_SELECTED_FONT_SIZE", AppUtils.getFontSize()));
        Constants.storyReadCount = preferences.getInt("PREFF_STORY_READ_COUNT_1", Constants.storyReadCount);
    }

    public static void setCookie(String value) {
        cookie = value;
    }

    public ArrayList<Ministries.Ministry> getMinistries() {
        return ministries.getMinistries();
    }

    public static void setMinistries(Ministries value) {
        ministries = value;
    }

    public RequestQueue getRequestQueue() {
        // Created on first use from the application context, so the queue is not tied to any
        // activity; later calls reuse it.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        getRequestQueue().add(request);
    }

    public ImageLoader getImageLoader() {
        if (imageLoader == null) {
            // Shares the single request queue, and its LruBitmapCache lasts as long as this
            // loader.
            imageLoader = new ImageLoader(getRequestQueue(), new LruBitmapCache());
        }
        return imageLoader;
    }

    /**
     * The asset path of the story font chosen in Settings.
     */
    public String getFontPath() {
        // Resolved once and cached; a change of Constants.fontType shows only after resetFont sets
        // this back to null.
        if (fontPath == null) {
            switch (Constants.fontType) {
                case CAECELIA:
                    fontPath = "fonts/caecilia.ttf";
                    break;
                case LITERATA:
                    fontPath = "fonts/literata-regular.otf";
                    break;
                case BOOKERALY:
                    fontPath = "fonts/Bookerly-Regular.ttf";
                    break;
                case PROXIMANOVA:
                    fontPath = "fonts/ProximaNova-Regular.otf";
                    break;
                case ROBOTOSLAB_REGULAR:
                    fontPath = "fonts/RobotoSlab-Regular.ttf";
                    break;
                // Any other FONTS value falls back to the light Roboto Slab face.
                default:
                    fontPath = "fonts/RobotoSlab-Light.ttf";
                    break;
            }
        }
        return fontPath;
    }

    public void resetFont() {
        fontPath = null;
    }

    public void setStories(ArrayList<Stories.Story> stories) {
        // Stores the caller's list reference, so later changes to that list show through
        // getStories.
        this.stories = stories;
    }

    public ArrayList<Stories.Story> getStories() {
        return stories;
    }

    public void setSelectedStory(Stories.Story story) {
        this.selectedStory = story;
    }

    public Stories.Story getSelectedStory() {
        return selectedStory;
    }
}
