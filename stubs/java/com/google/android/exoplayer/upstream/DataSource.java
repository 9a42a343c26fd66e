/*
 * Open takes a bare Uri here, whereas ExoPlayer's DataSource opens a DataSpec that also gives a
 * position and length.
 */
package com.google.android.exoplayer.upstream;

import android.net.Uri;

import java.io.IOException;
/*
 * STAND-IN for ExoPlayer r1 (com.google.android.exoplayer), a media engine that no package
 * registry here serves. It decodes nothing: only the types and members the player library calls.
 */
/**
 * Reads the bytes of the media at a URI: open, read until -1, close.
 */
public interface DataSource {

  /**
   * Returns the length in bytes, or -1 when the source does not say.
   */
  long open(Uri uri) throws IOException;

  int read(byte[] buffer, int offset, int readLength) throws IOException;

  void close() throws IOException;
}
