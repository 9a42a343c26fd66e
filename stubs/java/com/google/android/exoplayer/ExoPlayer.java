package com.google.android.exoplayer;
/*
 * STAND-IN for ExoPlayer r1 (com.google.android.exoplayer), a media engine that no package
 * registry here serves. It decodes nothing: only the types and members the player library calls.
 */

/**
 * A player that goes through its states (idle, preparing, buffering, ready, ended) and tells its
 * listeners; see StandInExoPlayer.
 */
public interface ExoPlayer {

  int STATE_IDLE = 1;
  int STATE_PREPARING = 2;
  int STATE_BUFFERING = 3;
  int STATE_READY = 4;
  int STATE_ENDED = 5;

  long UNKNOWN_TIME = -1;

  final class Factory {
    private Factory() {
    }

    /**
     * All three arguments are ignored here, unlike ExoPlayer r1, whose factory sizes the player to
     * rendererCount and uses the two buffer times to decide when buffering ends.
     */
    public static ExoPlayer newInstance(int rendererCount, int minBufferMs, int minRebufferMs) {
      return new StandInExoPlayer();
    }
  }

  interface Listener {
    void onPlayerStateChanged(boolean playWhenReady, int playbackState);

    void onPlayWhenReadyCommitted();

    void onPlayerError(ExoPlaybackException error);
  }

  interface ExoPlayerComponent {
    void handleMessage(int messageType, Object message) throws ExoPlaybackException;
  }

  void addListener(Listener listener);

  void prepare(TrackRenderer... renderers);

  void setPlayWhenReady(boolean playWhenReady);

  boolean getPlayWhenReady();

  void seekTo(long positionMs);

  void stop();

  void release();

  void sendMessage(ExoPlayerComponent target, int messageType, Object message);

  int getPlaybackState();

  long getCurrentPosition();

  long getDuration();

  int getBufferedPercentage();
}
