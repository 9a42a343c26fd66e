/*
 * Drives one ExoPlayer with two renderer slots. prepare cancels any build in progress, marks a
 * build as running and asks the RendererBuilder to build. The builder then hands its renderers
 * back through prepareRenderers or reports failure through notifyError. getPlaybackState merges
 * this build state with the player's own state, and state listeners hear only when that merged
 * value or playWhenReady changes. The player's own error, load and decoder callbacks land here and
 * go on to the error or debug listener when one is set.
 */
package lib.player.engine;

import android.media.MediaCodec;
import android.os.Handler;

import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.MediaCodecTrackRenderer;
import com.google.android.exoplayer.audio.AudioTrack;
import com.google.android.exoplayer.TrackRenderer;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A wrapper around {@link com.google.android.exoplayer.ExoPlayer} that provides a higher level
 * interface. It can be prepared with a {@link RendererBuilder} instance.
 */
public class StreamPlayer implements com.google.android.exoplayer.chunk.ChunkSampleSource.EventListener,
    com.google.android.exoplayer.metadata.MetadataTrackRenderer.MetadataRenderer, com.google.android.exoplayer.ExoPlayer.Listener,
    com.google.android.exoplayer.MediaCodecAudioTrackRenderer.EventListener, com.google.android.exoplayer.upstream.BandwidthMeter.EventListener {

  /**
   * Builds renderers for a given {@link StreamPlayer}.
   */
  public interface RendererBuilder {
    /**
     * Builds renderers for playback.
     *
     * @param player The player for which renderers are being built.
     */
    void prepare(StreamPlayer player);

    /**
     * Cancels the current build operation, if there is one. Else does nothing.
     * <p>
     * A canceled build operation must not invoke any callbacks on the player.
     */
    void cancel();

    /**
     * Used only by setVolume; a null return makes setVolume do nothing.
     */
    AudioRenderer createRenderer();
  }

  /**
   * onStateChanged fires only when the playWhenReady and playback-state pair differs from what was
   * last delivered. onPlaybackError fires for both builder errors and player errors.
   */
  public interface StateListener {

    /**
     * state is the merged value from getPlaybackState, not the raw player state.
     */
    void onStateChanged(boolean playWhenReady, int state);

    /**
     * Receives either the player's ExoPlaybackException or whatever exception a builder passed to
     * notifyError.
     */
    void onPlaybackError(Exception e);

  }

  /**
   * Single optional listener. onError gets only errors passed to notifyError; the other methods
   * relay the player's own error callbacks.
   */
  public interface ErrorListener {

    /**
     * Relayed from the player's onLoadError with sourceId as received.
     */
    void onLoadError(int sourceId, IOException e);

    void onCryptoError(MediaCodec.CryptoException e);

    void onDecoderInitError(MediaCodecTrackRenderer.DecoderInitializationException e);

    void onAudioTrackInitError(AudioTrack.InitializationException e);

    void onAudioTrackWriteError(AudioTrack.WriteException e);

    /**
     * Called before any state listener hears of the same builder failure.
     */
    void onError(Exception e);

  }

  /**
   * Optional single listener for format, load and decoder events; each relay checks it for null
   * first.
   */
  public interface DebugListener {

    /**
     * Called only for track type 0; formats of other track types are dropped.
     */
    void onVideoFormatEnabled(com.google.android.exoplayer.chunk.Format format, int trigger, long mediaTimeMs);

    void onLoadStarted(int sourceId, long length, int type, int trigger, com.google.android.exoplayer.chunk.Format format,
                       long mediaStartTimeMs, long mediaEndTimeMs);

    void onLoadCompleted(int sourceId, long bytesLoaded, int type, int trigger, com.google.android.exoplayer.chunk.Format format,
                         long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs);

    /**
     * Called from onBandwidthSample with that method's three arguments in the same order.
     */
    void onDroppedFrames(int count, long elapsed, long pts);

    void onDecoderInitialized(String decoderName, long elapsedRealtimeMs, long initializationDurationMs);

  }

  // States of the renderer building process.
  private static final int RENDERER_BUILDING_STATE_IDLE = 1;
  /**
   * BUILDING lasts from prepare until prepareRenderers or notifyError runs; BUILT lasts until
   * release, a player error or the next prepare.
   */
  private static final int RENDERER_BUILDING_STATE_BUILDING = 2;
  private static final int RENDERER_BUILDING_STATE_BUILT = 3;

  // Playback states as reported by the player.
  private static final int STATE_IDLE = 1;
  /**
   * The value getPlaybackState reports while renderers are being built, or while they are built
   * but the player has not left idle.
   */
  private static final int STATE_PREPARING = 2;

  /**
   * Final, so one builder serves every prepare of this player; playing a different source needs a
   * new StreamPlayer.
   */
  private final RendererBuilder rendererBuilder;
  private final com.google.android.exoplayer.ExoPlayer player;
  /**
   * Copy-on-write, so a listener may add another listener from inside a callback without breaking
   * the loop in progress.
   */
  private final CopyOnWriteArrayList<StateListener> stateListeners;
  /**
   * Each setter replaces the previous listener; null turns the relay off.
   */
  private ErrorListener errorListener;
  private DebugListener debugListener;

  /**
   * Last playback state and playWhenReady sent to listeners. Because they start at STATE_IDLE and
   * false, no callback fires until one of them differs.
   */
  private int lastState;
  /**
   * Holds a RENDERER_BUILDING_STATE_* value, not a playback state.
   */
  private int state;
  private boolean lastPlayWhenReady;
  /**
   * The no-argument Handler binds to the constructing thread's Looper, so the controller must be
   * created on a Looper thread. ManifestLoader passes that Looper to its fetcher.
   */
  private final Handler handler;

  public StreamPlayer(RendererBuilder rendererBuilder) {
    this.rendererBuilder = rendererBuilder;

    // The factory takes the renderer count, the minimum milliseconds buffered before playback
    // starts, and the minimum after a rebuffer. The count of 2 matches the two slots that
    // prepareRenderers fills.
    player = com.google.android.exoplayer.ExoPlayer.Factory.newInstance(2, 1000, 5000);
    // Registered before anything can be prepared, so no player state change is missed.
    player.addListener(this);

    handler = new Handler();
    stateListeners = new CopyOnWriteArrayList<>();
    lastState = STATE_IDLE;
    state = RENDERER_BUILDING_STATE_IDLE;
  }

  public void addListener(StateListener listener) {
    // Duplicates are not filtered, so a listener added twice hears each event twice.
    stateListeners.add(listener);
  }

  public void setErrorListener(ErrorListener listener) {
    errorListener = listener;
  }

  public void setDebugListener(DebugListener listener) {
    debugListener = listener;
  }

  public void prepare() {
    // A built player is stopped first, so the new renderers replace a playing or paused session.
    if (state == RENDERER_BUILDING_STATE_BUILT) {
      player.stop();
    }
    // A repeated prepare is allowed; any build still running is canceled, so only the newest build
    // reaches prepareRenderers.
    rendererBuilder.cancel();
    // Set before notifying, so getPlaybackState already reports STATE_PREPARING to listeners.
    state = RENDERER_BUILDING_STATE_BUILDING;

    // From idle with playWhenReady false, this reports (false, 2) once; a second prepare while
    // building reports nothing new.
    notifyStateIfChanged();
    // ExtractorSource calls prepareRenderers before this returns, so with it the state is already
    // BUILT when prepare ends.
    rendererBuilder.prepare(this);
  }

  /* package */ void prepareRenderers(TrackRenderer[] renderers,
                                      com.google.android.exoplayer.upstream.BandwidthMeter bandwidthMeter) {
    // Complete preparation.
    for (int i = 0; i < 2; i++) {
      // renderers needs at least two slots. Null entries among the first two become new DummyTrackRenderer
      // instances, so both are non-null when handed over.
      if (renderers[i] == null)
        renderers[i] = new com.google.android.exoplayer.DummyTrackRenderer();
    }

    // A null meter is skipped.
    if (bandwidthMeter != null) {
      bandwidthMeter.getBitrateEstimate();
    }

    // Hands both renderers to ExoPlayer, which starts loading; its later state changes come back
    // through onPlayerStateChanged.
    player.prepare(renderers);
    // No listener call here. Until the player leaves idle, getPlaybackState keeps reporting
    // STATE_PREPARING.
    state = RENDERER_BUILDING_STATE_BUILT;
  }

  /* package */ void notifyError(Exception e) {
    // For builder failures: errorListener.onError first, then state listeners, then the state
    // drops back to idle and the change is announced.
    if (errorListener != null) {
      errorListener.onError(e);
    }
    for (StateListener listener : stateListeners)
      listener.onPlaybackError(e);

    // With the build state IDLE and the player idle, getPlaybackState drops from 2 to 1, so
    // listeners hear that change.
    state = RENDERER_BUILDING_STATE_IDLE;
    notifyStateIfChanged();
  }

  public void setPlayWhenReady(boolean playWhenReady) {
    // Listeners hear of this through onPlayerStateChanged, not from this method.
    player.setPlayWhenReady(playWhenReady);
  }

  public void seekTo(long positionMs) {
    // Passed straight to ExoPlayer; the position is in milliseconds.
    player.seekTo(positionMs);
  }

  public void release() {
    // Canceled first, so a pending build cannot call back after release.
    rendererBuilder.cancel();
    state = RENDERER_BUILDING_STATE_IDLE;
    // A released ExoPlayer cannot be prepared again, so this StreamPlayer is finished after this
    // call.
    player.release();
  }

  /**
   * For example, while BUILT and the player reports 1 (STATE_IDLE), this returns 2
   * (STATE_PREPARING). While BUILDING it returns 2 whatever the player reports.
   */
  public int getPlaybackState() {
    if (state == RENDERER_BUILDING_STATE_BUILDING)
      return STATE_PREPARING;

    // Asked only when no build is running.
    int playerState = player.getPlaybackState();
    if (state == RENDERER_BUILDING_STATE_BUILT && playerState == STATE_IDLE)
      return STATE_PREPARING;

    // Otherwise the player's own state passes through unchanged, such as the ready or ended state
    // once playback has begun.
    return playerState;
  }

  public long getCurrentPosition() {
    return player.getCurrentPosition();
  }

  public long getDuration() {
    return player.getDuration();
  }

  /**
   * Taken from the player as is, in the range 0 to 100.
   */
  public int getBufferedPercentage() {
    return player.getBufferedPercentage();
  }

  public boolean getPlayWhenReady() {
    return player.getPlayWhenReady();
  }

  /* package */ Handler getHandler() {
    // Open to builders in the package, so they can post work to the Looper of the thread that
    // created this player.
    return handler;
  }

  @Override
  public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
    // The passed values are ignored; notifyStateIfChanged reads fresh ones.
    notifyStateIfChanged();
  }

  /**
   * Only state listeners hear of this. errorListener is not called, and the state change is not
   * announced here.
   */
  @Override
  public void onPlayerError(ExoPlaybackException e) {
    // Resetting to IDLE means getPlaybackState no longer reports 2 for an idle player after the
    // failure.
    state = RENDERER_BUILDING_STATE_IDLE;

    // Notify internal listeners
    for (StateListener listener : stateListeners) {
      listener.onPlaybackError(e);
    }
  }

  @Override
  public void onPlayWhenReadyCommitted() {
    // Do nothing.
  }

  @Override
  public void onMetadata(Object manifest) {
    /* Do nothing. */
  }

  @Override
  public void onUpstreamDiscarded(int rendererIndex, long timeMs, long elapsedMs) {
    /* Do nothing. */
  }

  @Override
  public void onDownstreamFormatChanged(int trackType, com.google.android.exoplayer.chunk.Format format,
                         int trigger, long mediaTimeMs) {
    // Every debug relay returns at once when no debug listener is set.
    if (debugListener == null) {
      return;
    }
    if (trackType == 0) {
      debugListener.onVideoFormatEnabled(format, trigger, mediaTimeMs);
    }
  }

  @Override
  public void onDecoderInitializationError(MediaCodecTrackRenderer.DecoderInitializationException e) {
    // Every error relay below checks for null, because no error listener is required.
    if (errorListener != null) {
      errorListener.onDecoderInitError(e);
    }
  }

  @Override
  public void onAudioTrackInitializationError(AudioTrack.InitializationException e) {
    if (errorListener != null) {
      errorListener.onAudioTrackInitError(e);
    }
  }

  @Override
  public void onAudioTrackWriteError(AudioTrack.WriteException e) {
    if (errorListener != null) {
      errorListener.onAudioTrackWriteError(e);
    }
  }

  @Override
  public void onLoadCanceled(int count, long elapsed) {
    /* Do nothing. */
  }

  @Override
  public void onCryptoError(MediaCodec.CryptoException e) {
    if (errorListener != null) {
      errorListener.onCryptoError(e);
    }
  }

  @Override
  public void onDecoderInitialized(String decoderName, long elapsedRealtimeMs, long initializationDurationMs) {
    // Passes the decoder name and both timings through unchanged.
    if (debugListener != null) {
      debugListener.onDecoderInitialized(decoderName, elapsedRealtimeMs, initializationDurationMs);
    }
  }

  @Override
  public void onLoadError(int sourceId, IOException e) {
    // Passes sourceId and the exception through unchanged.
    if (errorListener != null) {
      errorListener.onLoadError(sourceId, e);
    }
  }

  @Override
  public void onBandwidthSample(int count, long elapsed, long pts) {
    if (debugListener != null) {
      // Forwards the three values unchanged to onDroppedFrames.
      debugListener.onDroppedFrames(count, elapsed, pts);
    }
  }

  @Override
  public void onLoadCompleted(int sourceId, long bytesLoaded, int type, int trigger, com.google.android.exoplayer.chunk.Format format,
                            long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs,
                            long loadDurationMs) {
    if (debugListener != null) {
      // Forwards all load-completion values in their original order.
      debugListener.onLoadCompleted(sourceId, bytesLoaded, type, trigger, format, mediaStartTimeMs,
          mediaEndTimeMs, elapsedRealtimeMs, loadDurationMs);
    }
  }

  @Override
  public void onLoadStarted(int sourceId, long length, int type, int trigger, com.google.android.exoplayer.chunk.Format format,
                           long mediaStartTimeMs, long mediaEndTimeMs) {
    if (debugListener != null) {
      // Forwards all load-start values in their original order.
      debugListener.onLoadStarted(sourceId, length, type, trigger, format, mediaStartTimeMs,
          mediaEndTimeMs);
    }
  }

  private void notifyStateIfChanged() {

    // Reads live values instead of the callback's, so calls from prepare, notifyError and the
    // player all compare the same things.
    final boolean playWhenReady = player.getPlayWhenReady();
    // Uses the merged state, so a build in progress counts as 2.
    final int playbackState = getPlaybackState();

    // If a listener throws, the stored values stay unchanged, so the next call announces the same
    // change again.
    if (lastPlayWhenReady != playWhenReady || lastState != playbackState) {
      for (StateListener listener : stateListeners) {
        listener.onStateChanged(playWhenReady, playbackState);
      }
      lastPlayWhenReady = playWhenReady;
      lastState = playbackState;
    }
  }

  public void setVolume(int track, float volume) {
    // createRenderer is called twice. With SmoothStreamingSource it returns null, so nothing
    // happens.
    if (rendererBuilder != null
        && rendererBuilder.createRenderer() != null) {
      // sendMessage uses track as the message type and the boxed volume as the payload, and
      // delivers it to the renderer on the player's playback thread.
      player.sendMessage(rendererBuilder.createRenderer(),
          track,
          volume);
    }
  }
}
