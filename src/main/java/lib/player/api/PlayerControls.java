/*
 * Declares the operations each player in the app provides: set up with a Context, load a URI,
 * control playback and volume, and report state such as readiness, position, duration and
 * buffering, plus flags for looping, pausing on start and stop requests.
 */
package lib.player.api;

import android.content.Context;

/**
 * Common interface for the players in the app.
 */
public interface PlayerControls {

    void setPauseOnStart(boolean pauseOnStart);
    void setStopRequested(boolean stopRequested);
    boolean isPauseOnStart();
    void setLooping(boolean looping);
    boolean isLooping();
    boolean isReady();
    int getDuration();
    int getCurrentPosition();
    void release();
    void stop();
    boolean isPlaying();
    void start();
    void pause();
    int getBufferedPercentage();
    void setVolume(float left, float right);
    void releaseWakeLock();
    /**
     * The parameter name gives the target position in milliseconds.
     */
    void seekTo(int ms);
    void load(Context context, String uri);
    void init(Context context);
    boolean isStopRequested();
    void setPlayWhenReady(boolean playWhenReady);
}
