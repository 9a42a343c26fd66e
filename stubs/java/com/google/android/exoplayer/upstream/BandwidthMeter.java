package com.google.android.exoplayer.upstream;
/*
 * STAND-IN for ExoPlayer r1 (com.google.android.exoplayer), a media engine that no package
 * registry here serves. It decodes nothing: only the types and members the player library calls.
 */
public interface BandwidthMeter {

  long NO_ESTIMATE = -1;

  interface EventListener {
    void onBandwidthSample(int elapsedMs, long bytes, long bitrate);
  }

  long getBitrateEstimate();
}
