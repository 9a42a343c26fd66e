package com.google.android.exoplayer;

import android.media.MediaCodec;
/*
 * STAND-IN for ExoPlayer r1 (com.google.android.exoplayer), a media engine that no package
 * registry here serves. It decodes nothing: only the types and members the player library calls.
 */
/**
 * A renderer that would decode its samples with a MediaCodec.
 */
public abstract class MediaCodecTrackRenderer extends TrackRenderer {

  public interface EventListener {
    void onDecoderInitializationError(DecoderInitializationException e);

    void onCryptoError(MediaCodec.CryptoException e);

    void onDecoderInitialized(String decoderName, long elapsedRealtimeMs, long initializationDurationMs);
  }

  /**
   * Carries no decoder name or mime type, unlike ExoPlayer r1's exception.
   */
  public static class DecoderInitializationException extends Exception {
  }

  protected final SampleSource source;

  protected MediaCodecTrackRenderer(SampleSource source) {
    this.source = source;
  }
}
