/*
 * Receives a finished TrackLog, with a Context, for recording playback.
 */
package lib.player.api;

import android.content.Context;

import lib.player.logs.TrackLog;

public interface PlayerLogger {
    void log(Context context, TrackLog trackLog);
}
