package com.google.android.exoplayer.upstream;

import java.io.IOException;
/*
 * STAND-IN for ExoPlayer r1 (com.google.android.exoplayer), a media engine that no package
 * registry here serves. It decodes nothing: only the types and members the player library calls.
 */
public final class FileDataSource {

  private FileDataSource() {
  }

  public static class FileDataSourceException extends IOException {
  }
}
