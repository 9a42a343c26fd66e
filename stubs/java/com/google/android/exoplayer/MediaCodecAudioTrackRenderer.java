package com.google.android.exoplayer;

import android.os.Handler;

import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.audio.AudioTrack;
import com.google.android.exoplayer.drm.DrmSessionManager;
/*
 * STAND-IN for ExoPlayer r1 (com.google.android.exoplayer), a media engine that no package
 * registry here serves. It decodes nothing: only the types and members the player library calls.
 */
/**
 * The audio renderer. Message 1 sets its volume.
 */
public class MediaCodecAudioTrackRenderer extends MediaCodecTrackRenderer {

  public static final int MSG_SET_VOLUME = 1;

  public interface EventListener extends MediaCodecTrackRenderer.EventListener {
    void onAudioTrackInitializationError(AudioTrack.InitializationException e);

    void onAudioTrackWriteError(AudioTrack.WriteException e);
  }

  private float volume = 1f;

  public MediaCodecAudioTrackRenderer(SampleSource source, DrmSessionManager drmSessionManager,
      boolean playClearSamplesWithoutKeys, Handler eventHandler, EventListener eventListener,
      AudioCapabilities audioCapabilities) {
    // Every argument but the source is ignored, so no events ever reach eventListener, unlike
    // ExoPlayer r1.
    super(source);
  }

  @Override
  public void handleMessage(int messageType, Object message) throws ExoPlaybackException {
    // The volume is only stored and changes no output. Other messages are dropped rather than
    // passed to the superclass, as ExoPlayer r1 does.
    if (messageType == MSG_SET_VOLUME) {
      volume = (Float) message;
    }
  }

  protected void onAudioSessionId(int audioSessionId) {
  }
}
