package com.google.android.exoplayer.upstream;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
/*
 * STAND-IN for ExoPlayer r1 (com.google.android.exoplayer), a media engine that no package
 * registry here serves. It decodes nothing: only the types and members the player library calls.
 */
/**
 * Reads a file (a path or a file: URI) from the file system and anything else over HTTP.
 */
public final class DefaultUriDataSource implements DataSource {

  private final DataSource fileDataSource = new FileDataSource();
  private final DataSource httpDataSource;
  private DataSource dataSource;

  public DefaultUriDataSource(Context context, String userAgent) {
    httpDataSource = new DefaultHttpDataSource(userAgent, null);
  }

  @Override
  public long open(Uri uri) throws IOException {
    // Asset and content URIs go to HTTP here, and the context is unused; ExoPlayer's source reads
    // those schemes through its asset and content sources.
    dataSource = uri.getScheme() == null || "file".equals(uri.getScheme()) ? fileDataSource : httpDataSource;
    return dataSource.open(uri);
  }

  @Override
  public int read(byte[] buffer, int offset, int readLength) throws IOException {
    return dataSource.read(buffer, offset, readLength);
  }

  @Override
  public void close() throws IOException {
    if (dataSource != null) {
      dataSource.close();
      dataSource = null;
    }
  }
}
