/*
 * Holds playback flags in one lazily created, process-wide instance that the music service writes
 * and other code reads through the getters.
 */
package lib.player.util;

import android.content.Context;

/**
 * What the player is doing now. PIBMusicService keeps it current; the screens read it.
 */
public class PlayerStatus {

    /**
     * Created on the first getInstance call; the context argument plays no part in building it.
     */
    private static PlayerStatus instance;

    private boolean playing;
    private boolean buffering;
    private boolean keepPlaying;

    public static PlayerStatus getInstance(Context context) {
        if (instance == null) {
            instance = new PlayerStatus();
        }
        return instance;
    }

    public boolean isPlaying() {
        return playing;
    }

    public boolean isBuffering() {
        return buffering;
    }

    /**
     * True while the player moves on to another track of the playlist, so the track playing now
     * is not stopped first.
     */
    public boolean shouldKeepPlaying() {
        return keepPlaying;
    }

    /**
     * Both flags are replaced together, so a caller must give buffering explicitly whenever it
     * sets playing.
     */
    public void setState(boolean playing, boolean buffering) {
        this.playing = playing;
        this.buffering = buffering;
    }

    public void setKeepPlaying(boolean keepPlaying) {
        this.keepPlaying = keepPlaying;
    }
}
