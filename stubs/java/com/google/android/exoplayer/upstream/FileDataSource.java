package com.google.android.exoplayer.upstream;

import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
/*
 * STAND-IN for ExoPlayer r1 (com.google.android.exoplayer), a media engine that no package
 * registry here serves. It decodes nothing: only the types and members the player library calls.
 */
/**
 * Reads a file from the file system.
 */
public final class FileDataSource implements DataSource {

  public static class FileDataSourceException extends IOException {
  }

  private InputStream stream;

  @Override
  public long open(Uri uri) throws IOException {
    File file = new File(uri.getPath());
    // Failures surface as plain IOExceptions here, whereas ExoPlayer's source wraps them in
    // FileDataSourceException.
    stream = new FileInputStream(file);
    return file.length();
  }

  @Override
  public int read(byte[] buffer, int offset, int readLength) throws IOException {
    return stream.read(buffer, offset, readLength);
  }

  @Override
  public void close() throws IOException {
    if (stream != null) {
      stream.close();
      stream = null;
    }
  }
}
