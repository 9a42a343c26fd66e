package com.google.android.exoplayer;

import android.os.Handler;
import android.os.SystemClock;

import java.util.concurrent.CopyOnWriteArrayList;

/*
 * STAND-IN for ExoPlayer r1 (com.google.android.exoplayer), a media engine that no package
 * registry here serves. It decodes nothing: only the types and members the player library calls.
 */

/**
 * Prepares in two steps on its thread's looper (preparing, buffering, then ready), counts the
 * position on the clock while ready with play-when-ready set, and ends when endPlayback is called.
 */
public final class StandInExoPlayer implements ExoPlayer {

  private static StandInExoPlayer lastCreated;

  private final Handler handler = new Handler();
  private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();
  private int state = STATE_IDLE;
  private boolean playWhenReady;
  private long positionMs;
  private long clockStartMs = -1;

  StandInExoPlayer() {
    lastCreated = this;
  }

  /**
   * The player made last, so that a test can end what it plays.
   */
  public static StandInExoPlayer getLastCreated() {
    return lastCreated;
  }

  /**
   * The media ran out: the player ends, as it would at the end of a file.
   */
  public void endPlayback() {
    setState(STATE_ENDED);
  }

  @Override
  public void addListener(Listener listener) {
    listeners.add(listener);
  }

  @Override
  public void prepare(TrackRenderer... renderers) {
    setState(STATE_PREPARING);
    handler.post(new Runnable() {
      @Override
      public void run() {
        setState(STATE_BUFFERING);
        handler.post(new Runnable() {
          @Override
          public void run() {
            setState(STATE_READY);
          }
        });
      }
    });
  }

  @Override
  public void setPlayWhenReady(boolean playWhenReady) {
    if (this.playWhenReady == playWhenReady) {
      return;
    }
    holdPosition();
    this.playWhenReady = playWhenReady;
    runClock();
    for (Listener listener : listeners) {
      listener.onPlayerStateChanged(playWhenReady, state);
      listener.onPlayWhenReadyCommitted();
    }
  }

  @Override
  public boolean getPlayWhenReady() {
    return playWhenReady;
  }

  @Override
  public void seekTo(long positionMs) {
    this.positionMs = positionMs;
    clockStartMs = -1;
    runClock();
  }

  @Override
  public void stop() {
    setState(STATE_IDLE);
  }

  @Override
  public void release() {
    handler.removeCallbacksAndMessages(null);
    holdPosition();
    state = STATE_IDLE;
    listeners.clear();
  }

  @Override
  public void sendMessage(final ExoPlayerComponent target, final int messageType, final Object message) {
    handler.post(new Runnable() {
      @Override
      public void run() {
        try {
          target.handleMessage(messageType, message);
        } catch (ExoPlaybackException e) {
          for (Listener listener : listeners) {
            listener.onPlayerError(e);
          }
        }
      }
    });
  }

  @Override
  public int getPlaybackState() {
    return state;
  }

  @Override
  public long getCurrentPosition() {
    return clockStartMs < 0 ? positionMs : positionMs + SystemClock.elapsedRealtime() - clockStartMs;
  }

  @Override
  public long getDuration() {
    return UNKNOWN_TIME;
  }

  @Override
  public int getBufferedPercentage() {
    return state == STATE_READY || state == STATE_ENDED ? 100 : 0;
  }

  private void setState(int newState) {
    holdPosition();
    state = newState;
    runClock();
    for (Listener listener : listeners) {
      listener.onPlayerStateChanged(playWhenReady, state);
    }
  }

  private void holdPosition() {
    positionMs = getCurrentPosition();
    clockStartMs = -1;
  }

  private void runClock() {
    if (playWhenReady && state == STATE_READY && clockStartMs < 0) {
      clockStartMs = SystemClock.elapsedRealtime();
    }
  }
}
