/*
 * Process-wide singleton that writes single values to shared preferences, committing each write
 * synchronously before it returns.
 */
package lib.player.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

public class PreferenceStore {

	private static PreferenceStore instance;

	private Context context;
	private SharedPreferences preferences = null;
	private SharedPreferences.Editor editor = null;

	/**
	 * The first context passed is kept for the life of the process, and later contexts are
	 * ignored.
	 */
	public static PreferenceStore getInstance(Context context) {
		if (instance == null)
			instance = new PreferenceStore(context);
		return instance;
	}

	private PreferenceStore(Context context) {
		this.context = context;
	}

	public void putString(String key, String value) {
		// The key also names the preferences file, so each value lives in its own file:
		// putString("a", "x") writes key a in file a.
		preferences = context.getSharedPreferences(key, getPreferenceMode());
		editor = preferences.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public void putInt(String key, int value) {
		// The same file-per-key rule holds here and in remove.
		preferences = context.getSharedPreferences(key, getPreferenceMode());
		editor = preferences.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	public void remove(String key) {
		preferences = context.getSharedPreferences(key, getPreferenceMode());
		editor = preferences.edit();
		editor.remove(key);
		editor.commit();
	}

	/**
	 * Multi-process mode is used from Honeycomb on. Below that, the file opens in private mode.
	 */
	private int getPreferenceMode() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE;
	}
}
