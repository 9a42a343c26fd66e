package com.google.android.exoplayer.extractor;

import android.net.Uri;

import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.upstream.DefaultAllocator;
import com.google.android.exoplayer.upstream.HttpDataSource;
/*
 * STAND-IN for ExoPlayer r1 (com.google.android.exoplayer), a media engine that no package
 * registry here serves. It decodes nothing: only the types and members the player library calls.
 */
/**
 * The samples of one media file at a URI; the stand-in reads none of them.
 */
public final class ExtractorSampleSource implements SampleSource {

  public static final class UnrecognizedInputFormatException extends Exception {
  }

  private final Uri uri;

  public ExtractorSampleSource(Uri uri, HttpDataSource dataSource, DefaultAllocator allocator,
      int requestedBufferSize) {
    this.uri = uri;
  }

}
