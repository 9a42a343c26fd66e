/*
 * Stores and reads single string, int and boolean values through Android SharedPreferences, using
 * the key both as the preferences file name and as the entry name inside it. The lazily created
 * singleton keeps the last opened prefs and editor, but every call reopens them from the
 * application instance, so calls need no particular order. Writes use commit, which writes
 * synchronously and blocks the caller until it is done.
 */
package com.lorbelix.pib.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.lorbelix.pib.application.PIBApplication;

public class AppPreferences {
    private SharedPreferences prefs = null;
    private SharedPreferences.Editor editor = null;

    private static AppPreferences instance = null;

    /**
     * Creates the instance on the first call and returns that same object afterwards.
     */
    public static AppPreferences getInstance() {
        if (instance == null) instance = new AppPreferences();
        return instance;
    }

    private AppPreferences() {}

    public void putString(String key, String value) {
        // The key also names the preferences file, so each value sits alone in its own file and
        // getString("a") sees only what putString("a", ...) wrote.
        prefs = PIBApplication.getInstance().getSharedPreferences(key, getPreferenceMode());
        editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public void putInt(String key, int value) {
        prefs = PIBApplication.getInstance().getSharedPreferences(key, getPreferenceMode());
        editor = prefs.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public void putBoolean(String key, boolean value) {
        prefs = PIBApplication.getInstance().getSharedPreferences(key, getPreferenceMode());
        editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public String getString(String key) {
        prefs = PIBApplication.getInstance().getSharedPreferences(key, getPreferenceMode());
        // Null is the fallback when the key was never written; getInt and getBoolean take the
        // caller's default instead.
        return prefs.getString(key, null);
    }

    public int getInt(String key, int defaultValue) {
        prefs = PIBApplication.getInstance().getSharedPreferences(key, getPreferenceMode());
        return prefs.getInt(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        prefs = PIBApplication.getInstance().getSharedPreferences(key, getPreferenceMode());
        return prefs.getBoolean(key, defaultValue);
    }

    private int getPreferenceMode() {
        // MODE_MULTI_PROCESS reloads the file across processes. Below Honeycomb the mode is private.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE;
    }
}
