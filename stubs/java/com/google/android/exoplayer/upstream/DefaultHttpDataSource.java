package com.google.android.exoplayer.upstream;

import android.net.Uri;

import com.google.android.exoplayer.util.Predicate;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
/*
 * STAND-IN for ExoPlayer r1 (com.google.android.exoplayer), a media engine that no package
 * registry here serves. It decodes nothing: only the types and members the player library calls.
 */
/**
 * Reads media over HTTP with the given user agent.
 */
public class DefaultHttpDataSource implements HttpDataSource {

  private static final int TIMEOUT_MILLIS = 8000;

  private final String userAgent;
  private HttpURLConnection connection;
  private InputStream stream;

  /**
   * The content-type predicate is ignored here, whereas ExoPlayer's source rejects a response
   * whose content type fails it.
   */
  public DefaultHttpDataSource(String userAgent, Predicate<String> contentTypePredicate) {
    this.userAgent = userAgent;
  }

  @Override
  public long open(Uri uri) throws IOException {
    connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
    connection.setConnectTimeout(TIMEOUT_MILLIS);
    connection.setReadTimeout(TIMEOUT_MILLIS);
    if (userAgent != null) {
      connection.setRequestProperty("User-Agent", userAgent);
    }
    int responseCode = connection.getResponseCode();
    if (responseCode < 200 || responseCode > 299) {
      close();
      throw new InvalidResponseCodeException(responseCode);
    }
    stream = connection.getInputStream();
    return connection.getContentLengthLong();
  }

  @Override
  public int read(byte[] buffer, int offset, int readLength) throws IOException {
    return stream.read(buffer, offset, readLength);
  }

  @Override
  public void close() {
    if (connection != null) {
      connection.disconnect();
      connection = null;
      stream = null;
    }
  }
}
