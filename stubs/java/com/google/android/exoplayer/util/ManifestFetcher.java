package com.google.android.exoplayer.util;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer.upstream.HttpDataSource;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
/*
 * STAND-IN for ExoPlayer r1 (com.google.android.exoplayer), a media engine that no package
 * registry here serves. It decodes nothing: only the types and members the player library calls.
 */
/**
 * Loads a manifest over HTTP on a thread of its own and hands the parsed result to the callback on
 * the given looper.
 */
public final class ManifestFetcher<T> {

  public interface Parser<T> {
    T parse(String connectionUrl, InputStream inputStream) throws IOException;
  }

  public interface ManifestCallback<T> {
    void onSingleManifest(T manifest);

    void onSingleManifestError(IOException e);
  }

  private final String manifestUrl;
  private final Parser<T> parser;

  /**
   * The data source is ignored: singleLoad opens its own connection, so that source's user agent
   * and timeouts never apply, unlike ExoPlayer's fetcher, which loads through the source it is
   * given.
   */
  public ManifestFetcher(String manifestUrl, HttpDataSource dataSource, Parser<T> parser) {
    this.manifestUrl = manifestUrl;
    this.parser = parser;
  }

  public void singleLoad(Looper callbackLooper, final ManifestCallback<T> callback) {
    final Handler handler = new Handler(callbackLooper);
    new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          HttpURLConnection connection = (HttpURLConnection) new URL(manifestUrl).openConnection();
          final T manifest;
          try (InputStream in = connection.getInputStream()) {
            manifest = parser.parse(manifestUrl, in);
          } finally {
            connection.disconnect();
          }
          handler.post(new Runnable() {
            @Override
            public void run() {
              callback.onSingleManifest(manifest);
            }
          });
        } catch (final IOException e) {
          handler.post(new Runnable() {
            @Override
            public void run() {
              callback.onSingleManifestError(e);
            }
          });
        }
      }
    }).start();
  }
}
