/*
 * Holds the current TrackLog in one lazily created, process-wide instance and mirrors it into
 * preferences. Each setCurrentLog stores the log in memory, then removes the saved entry and
 * writes the newly serialized log under a single fixed key.
 */
package lib.player.logs;

import android.content.Context;

import lib.player.util.PreferenceStore;
import lib.player.util.SerializationUtil;

public class TrackLogManager {

    private static TrackLogManager sInstance;

    /**
     * Null until setCurrentLog is called; saving before that passes null to the serializer.
     */
    private TrackLog currentLog = null;

    public static TrackLogManager getInstance() {
        if (sInstance == null) {
            sInstance = new TrackLogManager();
        }
        return sInstance;
    }

    public TrackLog getCurrentLog() {
        return currentLog;
    }

    public void setCurrentLog(TrackLog currentLog, Context context) {
        this.currentLog = currentLog;
        saveToPreferences(context);
    }

    public void saveToPreferences(Context context) {
        // Removing before writing ensures the key holds only the latest serialized log.
        clearPreferences(context);
        PreferenceStore.getInstance(context).putString(
                "PREFERENCE_KEY_SAVED_TRACK_LOG",
                SerializationUtil.serialize(this.currentLog));
    }

    private void clearPreferences(Context context) {
        PreferenceStore.getInstance(context).remove(
                "PREFERENCE_KEY_SAVED_TRACK_LOG");
    }
}
