package com.google.android.exoplayer.upstream;

import java.io.IOException;
/*
 * STAND-IN for ExoPlayer r1 (com.google.android.exoplayer), a media engine that no package
 * registry here serves. It decodes nothing: only the types and members the player library calls.
 */
/**
 * Reads media over HTTP.
 */
public interface HttpDataSource extends DataSource {

  class HttpDataSourceException extends IOException {
    public HttpDataSourceException(String message) {
      super(message);
    }
  }

  /**
   * Keeps only the code, whereas ExoPlayer's exception also holds the response header fields and
   * the data spec.
   */
  final class InvalidResponseCodeException extends HttpDataSourceException {
    public final int responseCode;

    public InvalidResponseCodeException(int responseCode) {
      super("Response code: " + responseCode);
      this.responseCode = responseCode;
    }
  }
}
