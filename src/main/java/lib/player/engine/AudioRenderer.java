/*
 * A MediaCodecAudioTrackRenderer for the player engine that adds only a record of the latest audio
 * session id.
 */
package lib.player.engine;

import android.os.Handler;

import com.google.android.exoplayer.SampleSource;

/**
 * Passes every constructor argument to the superclass unchanged and records the audio session.
 */
public class AudioRenderer extends com.google.android.exoplayer.MediaCodecAudioTrackRenderer {

  public AudioRenderer(SampleSource sampleSource, com.google.android.exoplayer.drm.DrmSessionManager drmSessionManager,
                       boolean playClearSamplesWithoutKeys,
                       Handler eventHandler, com.google.android.exoplayer.MediaCodecAudioTrackRenderer.EventListener eventListener,
                       com.google.android.exoplayer.audio.AudioCapabilities audioCapabilities) {
    // Arguments pass through as given; ExtractorSource builds it with no DRM manager, handler,
    // listener or capabilities.
    super(sampleSource, drmSessionManager, playClearSamplesWithoutKeys, eventHandler, eventListener,
        audioCapabilities);
  }

  /**
   * Starts at 0 and holds the id from the most recent onAudioSessionId(int) call.
   */
  private int audioSessionId = 0;

  @Override
  protected void onAudioSessionId(int audioSessionId) {
    // The superclass calls this once the audio track has a session id; each call overwrites the
    // previous value.
    this.audioSessionId = audioSessionId;
  }
}
