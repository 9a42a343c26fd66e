package com.google.android.exoplayer.smoothstreaming;
/*
 * STAND-IN for ExoPlayer r1 (com.google.android.exoplayer), a media engine that no package
 * registry here serves. It decodes nothing: only the types and members the player library calls.
 */
/**
 * A Smooth Streaming manifest: its length in the manifest's time units.
 */
public class SmoothStreamingManifest {

  /**
   * Holds only the raw Duration attribute, whereas ExoPlayer's manifest also carries its stream
   * elements and time scale.
   */
  public final long duration;

  public SmoothStreamingManifest(long duration) {
    this.duration = duration;
  }
}
