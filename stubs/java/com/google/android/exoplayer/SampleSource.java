package com.google.android.exoplayer;
/*
 * STAND-IN for ExoPlayer r1 (com.google.android.exoplayer), a media engine that no package
 * registry here serves. It decodes nothing: only the types and members the player library calls.
 */
/**
 * Where a renderer's samples come from.
 */
public interface SampleSource {

  /**
   * Opens the media and counts its bytes to the end: its length, or -1 when it cannot be opened
   * or read. The player calls it off its looper's thread.
   */
  long countBytes();
}
