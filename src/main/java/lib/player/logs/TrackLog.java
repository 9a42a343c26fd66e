/*
 * Records one track's playback for logging: the track, a start time string, the position in whole
 * seconds, a duration and a completed flag. toString joins track id, start time in seconds and
 * position as "id#start#position". It therefore needs a track set, and a start time whose integer
 * part parses as a long.
 */
package lib.player.logs;

import java.io.Serializable;
import java.util.concurrent.TimeUnit;

import lib.player.models.PlayerTrack;
import lib.player.util.DeviceUtils;

/**
 * Holds the playback log of a single track.
 */
public class TrackLog implements Serializable {

    private static final long serialVersionUID = 1L;
    private PlayerTrack track;
    /**
     * Defaults to "0", so an unset start time contributes nothing before the elapsed time is
     * added.
     */
    private String startTime = "0";
    private String positionSeconds;
    private long duration = 0;
    private boolean completed = false;

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setTrack(PlayerTrack track) {
        this.track = track;
    }

    public void setPositionSeconds(long positionMillis) {
        // Integer division truncates, so 12999 ms is stored as "12".
        this.positionSeconds = String.valueOf(positionMillis / 1000);
    }

    /*
     * Returns the start time in seconds, with any fractional part dropped and
     * the elapsed time added.
     */
    public String getStartTime() {
        if (startTime == null) {
            return "0";
        } else if (startTime.contains(".")) {
            String[] startTimeArray = startTime.split("\\.");
            if (startTimeArray.length > 0) {
                // Keeps only the integer part and overwrites the field, for example "1500.7"
                // becomes "1500".
                startTime = startTimeArray[0];
            }
        }
        // The sum is treated as milliseconds: start 1500 plus an elapsed value of 2000 gives "3".
        return "" + TimeUnit.MILLISECONDS.toSeconds(Long.parseLong(startTime)
                + DeviceUtils.getElapsedTime());
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    @Override
    public String toString() {
        String trackId = track.getId();
        // If setPositionSeconds was never called this is null and prints as "null".
        String mSeconds = positionSeconds;
        String startMillis = getStartTime();
        return trackId + "#" + startMillis + "#" + mSeconds;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }
}
