package com.google.android.exoplayer;

import android.os.Handler;
import android.os.SystemClock;

import java.util.concurrent.CopyOnWriteArrayList;

/*
 * STAND-IN for ExoPlayer r1 (com.google.android.exoplayer), a media engine that no package
 * registry here serves. It decodes nothing: only the types and members the player library calls.
 */

/**
 * Prepares in steps on its thread's looper: preparing while a thread of its own counts the bytes of
 * each renderer's media, then buffering, then ready. It counts the position on the clock while
 * ready with play-when-ready set, and ends by itself when the position reaches the media's length,
 * its bytes read at NOMINAL_BITRATE. Media it cannot open has an unknown length and plays until it
 * is stopped, as a live stream does.
 */
public final class StandInExoPlayer implements ExoPlayer {

  /**
   * Bits a second that the stand-in takes a media file to hold, as a constant-bitrate mp3 would.
   */
  public static final int NOMINAL_BITRATE = 64000;

  private final Handler handler = new Handler();
  private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();
  private final Runnable end = new Runnable() {
    @Override
    public void run() {
      setState(STATE_ENDED);
    }
  };
  private int state = STATE_IDLE;
  private boolean playWhenReady;
  private long positionMs;
  private long clockStartMs = -1;
  private long durationMs = UNKNOWN_TIME;

  StandInExoPlayer() {
  }

  @Override
  public void addListener(Listener listener) {
    listeners.add(listener);
  }

  @Override
  public void prepare(final TrackRenderer... renderers) {
    setState(STATE_PREPARING);
    new Thread(new Runnable() {
      @Override
      public void run() {
        long bytes = -1;
        for (TrackRenderer renderer : renderers) {
          if (renderer instanceof MediaCodecTrackRenderer && ((MediaCodecTrackRenderer) renderer).source != null) {
            bytes = Math.max(bytes, ((MediaCodecTrackRenderer) renderer).source.countBytes());
          }
        }
        final long length = bytes;
        handler.post(new Runnable() {
          @Override
          public void run() {
            // A player stopped or released meanwhile stays where it is.
            if (state != STATE_PREPARING) {
              return;
            }
            // The length comes from the byte count at NOMINAL_BITRATE, not from the media as in
            // ExoPlayer r1. For example, 480000 bytes give 480000 × 8000 / 64000 = 60000 ms, and a
            // failed count of -1 leaves the length unknown.
            durationMs = length < 0 ? UNKNOWN_TIME : length * 8000 / NOMINAL_BITRATE;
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
    }).start();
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
      // The commit is reported at once on the caller's thread, whereas ExoPlayer r1 reports it
      // only after its playback thread has taken the change.
      listener.onPlayWhenReadyCommitted();
    }
  }

  @Override
  public boolean getPlayWhenReady() {
    return playWhenReady;
  }

  @Override
  public void seekTo(long positionMs) {
    holdPosition();
    this.positionMs = positionMs;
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
    return durationMs;
  }

  @Override
  public int getBufferedPercentage() {
    // Only 0 or 100, unlike ExoPlayer r1, which reports how far loading has reached.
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
    handler.removeCallbacks(end);
  }

  private void runClock() {
    if (playWhenReady && state == STATE_READY && clockStartMs < 0) {
      clockStartMs = SystemClock.elapsedRealtime();
      if (durationMs != UNKNOWN_TIME) {
        handler.postDelayed(end, Math.max(0, durationMs - positionMs));
      }
    }
  }
}
