package com.google.android.exoplayer.extractor;

import android.net.Uri;

import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.upstream.DefaultAllocator;
import com.google.android.exoplayer.upstream.DataSource;

import java.io.IOException;
/*
 * STAND-IN for ExoPlayer r1 (com.google.android.exoplayer), a media engine that no package
 * registry here serves. It decodes nothing: only the types and members the player library calls.
 */
/**
 * The samples of one media file at a URI, read through the data source it is given; the stand-in
 * only counts its bytes.
 */
public final class ExtractorSampleSource implements SampleSource {

  public static final class UnrecognizedInputFormatException extends Exception {
  }

  private final Uri uri;
  private final DataSource dataSource;

  public ExtractorSampleSource(Uri uri, DataSource dataSource, DefaultAllocator allocator,
      int requestedBufferSize) {
    // The allocator and requestedBufferSize are ignored; ExoPlayer r1 uses them to hold loaded
    // samples.
    this.uri = uri;
    this.dataSource = dataSource;
  }

  @Override
  public long countBytes() {
    // Reads the whole media once only to total its length, where ExoPlayer r1 extracts samples. An
    // IOException while opening or reading gives -1, and one while closing is swallowed.
    byte[] buffer = new byte[64 * 1024];
    long length = 0;
    try {
      dataSource.open(uri);
      for (int read; (read = dataSource.read(buffer, 0, buffer.length)) != -1; ) {
        length += read;
      }
      return length;
    } catch (IOException e) {
      return -1;
    } finally {
      try {
        dataSource.close();
      } catch (IOException ignored) {
      }
    }
  }

}
