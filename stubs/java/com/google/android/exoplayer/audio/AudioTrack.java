package com.google.android.exoplayer.audio;
/*
 * STAND-IN for ExoPlayer r1 (com.google.android.exoplayer), a media engine that no package
 * registry here serves. It decodes nothing: only the types and members the player library calls.
 */
public final class AudioTrack {

  /**
   * Cannot be built here, unlike ExoPlayer r1's AudioTrack.
   */
  private AudioTrack() {
  }

  public static final class InitializationException extends Exception {
  }

  public static final class WriteException extends Exception {
  }
}
