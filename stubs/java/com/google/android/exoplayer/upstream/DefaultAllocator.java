package com.google.android.exoplayer.upstream;
/*
 * STAND-IN for ExoPlayer r1 (com.google.android.exoplayer), a media engine that no package
 * registry here serves. It decodes nothing: only the types and members the player library calls.
 */
/**
 * Hands out buffer memory in segments of one size.
 */
public final class DefaultAllocator {

  /**
   * Only stored; this class never allocates or recycles anything, unlike ExoPlayer's allocator,
   * which hands out and takes back segments.
   */
  private final int individualAllocationSize;

  public DefaultAllocator(int individualAllocationSize) {
    this.individualAllocationSize = individualAllocationSize;
  }
}
