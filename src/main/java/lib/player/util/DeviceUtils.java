/*
 * Static holder for process-wide player settings, namely the activity class the notification opens
 * and the notification icon, plus device checks for connectivity and API level. The values live in
 * static fields, so they last for the process and are shared by every caller.
 */
package lib.player.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

public class DeviceUtils {

	/**
	 * Taken from the first non-null context that checks the network and reused after that; later
	 * contexts only pass the null check.
	 */
	private static ConnectivityManager connectivityManager;
	private static Class<?> activityClass;
	private static int notificationIcon;
	private static long elapsedTime;

	/**
	 * Sets the screen that the player notification opens.
	 * 
	 * @param cls
	 */
	public static void setActivityClass(Class<?> cls) {
		activityClass = cls;
	}

	public static Class<?> getActivityClass() {
		return activityClass;
	}
	
	public static String getUserAgent() {
		// System.getProperty returns null when the property is unset.
		return System.getProperty("http.agent");
	}

	/**
	 * Checks network availability
	 */
	public static boolean isNetworkAvailable(Context context) {
		// A null context reports no network instead of failing.
		if (context == null)
			return false;

		if (connectivityManager == null)
			connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// A network that exists but is not connected, for example one still connecting, counts as
		// unavailable.
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	public static final boolean supportsHoneycomb() {
		return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB;
	}

	public static final boolean supportsJellyBean() {
		return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN;
	}

	/**
	 * @return the notification icon
	 */
	public static int getNotificationIcon() {
		return notificationIcon;
	}

	/**
	 * @return the elapsedTime
	 */
	public static long getElapsedTime() {
		return elapsedTime;
	}

	public static void resetElapsedTime() {

		elapsedTime = 0l;
	}

	/**
	 * @param notificationIcon the notification icon to set
	 */
	public static void setNotificationIcon(int notificationIcon) {
		DeviceUtils.notificationIcon = notificationIcon;
	}
}
