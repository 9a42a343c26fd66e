/*
 * Logs a StreamPlayer's state changes, loads, decoder events and errors, tagging each line with
 * the milliseconds since startSession. One object serves as the player's state, debug and error
 * listener. Call startSession before playback and endSession after it, because every time is
 * measured from sessionStartTimeMs.
 */
package lib.player.engine;

import android.media.MediaCodec;
import android.os.SystemClock;
import android.util.Log;

import com.google.android.exoplayer.MediaCodecTrackRenderer;
import com.google.android.exoplayer.audio.AudioTrack;
import com.google.android.exoplayer.chunk.Format;

import java.io.IOException;

/**
 * Logs one playback session of a StreamPlayer: its states, loads and errors, with the time since
 * the session started.
 */
public class PlaybackEventHandler implements StreamPlayer.StateListener, StreamPlayer.DebugListener,
    StreamPlayer.ErrorListener {

  private static final String TAG = "PlaybackEvents";

  /**
   * Set by startSession; before then it is 0, so logged times equal the time since boot.
   */
  private long sessionStartTimeMs;

  public void startSession() {
    // elapsedRealtime keeps counting through deep sleep and ignores wall-clock changes, so session
    // times only grow.
    sessionStartTimeMs = SystemClock.elapsedRealtime();
    Log.d(TAG, "start");
  }

  public void endSession() {
    Log.d(TAG, "end [" + getSessionTime() + "]");
  }

  private long getSessionTime() {
    // A session started at 10,000 ms and asked at 12,500 ms gives 2500.
    return SystemClock.elapsedRealtime() - sessionStartTimeMs;
  }

  @Override
  public void onStateChanged(boolean playWhenReady, int state) {
    // state is the merged value from StreamPlayer.getPlaybackState, so 2 can also mean renderers
    // are still being built.
    Log.d(TAG, "state [" + getSessionTime() + ", " + playWhenReady + ", " + state + "]");
  }

  @Override
  public void onPlaybackError(Exception e) {
    // Fires for both builder and player errors, so it can follow an internalError line for the
    // same failure.
    Log.e(TAG, "playerFailed [" + getSessionTime() + "]", e);
  }

  @Override
  public void onVideoFormatEnabled(Format format, int trigger, long mediaTimeMs) {
    Log.d(TAG, "videoFormat [" + getSessionTime() + ", " + trigger + "]");
  }

  @Override
  public void onLoadStarted(int sourceId, long length, int type, int trigger, Format format,
      long mediaStartTimeMs, long mediaEndTimeMs) {
    Log.d(TAG, "loadStart [" + getSessionTime() + ", " + sourceId + ", " + type + "]");
  }

  @Override
  public void onLoadCompleted(int sourceId, long bytesLoaded, int type, int trigger, Format format,
      long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs) {
    Log.d(TAG, "loadEnd [" + getSessionTime() + ", " + sourceId + ", " + bytesLoaded + "]");
  }

  @Override
  public void onDroppedFrames(int count, long elapsed, long pts) {
    Log.d(TAG, "droppedFrames [" + getSessionTime() + ", " + count + "]");
  }

  @Override
  public void onDecoderInitialized(String decoderName, long elapsedRealtimeMs,
      long initializationDurationMs) {
    Log.d(TAG, "decoderInitialized [" + getSessionTime() + ", " + decoderName + "]");
  }

  @Override
  public void onLoadError(int sourceId, IOException e) {
    Log.e(TAG, "loadError [" + getSessionTime() + ", " + sourceId + "]", e);
  }

  @Override
  public void onCryptoError(MediaCodec.CryptoException e) {
    Log.e(TAG, "cryptoError [" + getSessionTime() + "]", e);
  }

  @Override
  public void onDecoderInitError(MediaCodecTrackRenderer.DecoderInitializationException e) {
    Log.e(TAG, "decoderInitError [" + getSessionTime() + "]", e);
  }

  @Override
  public void onAudioTrackInitError(AudioTrack.InitializationException e) {
    Log.e(TAG, "audioTrackInitError [" + getSessionTime() + "]", e);
  }

  @Override
  public void onAudioTrackWriteError(AudioTrack.WriteException e) {
    Log.e(TAG, "audioTrackWriteError [" + getSessionTime() + "]", e);
  }

  @Override
  public void onError(Exception e) {
    // Reached only through StreamPlayer.notifyError, that is, for failures a renderer builder
    // reports.
    Log.e(TAG, "internalError [" + getSessionTime() + "]", e);
  }
}
