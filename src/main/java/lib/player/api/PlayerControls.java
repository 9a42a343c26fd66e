package lib.player.api;

import android.content.Context;

/**
 * Common interface for the players in the app.
 */
public interface PlayerControls {

    void setAutoPlay(boolean autoplay);
    void setMuted(boolean muted);
    boolean isMuted();
    void setLooping(boolean looping);
    boolean isLooping();
    boolean isReady();
    int getCurrentPosition2();
    int getDuration2();
    void pause2();
    void reset2();
    boolean isPlaying();
    void stop2();
    void release2();
    int getBufferedPercentage();
    void setVolume(float left, float right);
    void play();
    /**
     * Takes milliseconds as an int, while PlayerController.seekTo takes a long.
     */
    void seekTo2(int ms);
    void load(Context context, String uri);
    /**
     * Both init and load take a Context; this interface fixes no order between them.
     */
    void init(Context context);
    boolean isStopRequested();
    void setPlayWhenReady(boolean playWhenReady);
}
