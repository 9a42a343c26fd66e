package com.google.android.exoplayer.upstream;

import com.google.android.exoplayer.util.Predicate;
/*
 * STAND-IN for ExoPlayer r1 (com.google.android.exoplayer), a media engine that no package
 * registry here serves. It decodes nothing: only the types and members the player library calls.
 */
/**
 * Reads media over HTTP with the given user agent.
 */
public class DefaultHttpDataSource implements HttpDataSource {

  private final String userAgent;

  public DefaultHttpDataSource(String userAgent, Predicate<String> contentTypePredicate) {
    this.userAgent = userAgent;
  }

}
