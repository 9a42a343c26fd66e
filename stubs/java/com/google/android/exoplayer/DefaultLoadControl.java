package com.google.android.exoplayer;

import com.google.android.exoplayer.upstream.DefaultAllocator;
/*
 * STAND-IN for ExoPlayer r1 (com.google.android.exoplayer), a media engine that no package
 * registry here serves. It decodes nothing: only the types and members the player library calls.
 */
/**
 * Decides how much to buffer, from the allocator's memory.
 */
public final class DefaultLoadControl {

  private final DefaultAllocator allocator;

  /**
   * Only stores the allocator and makes no buffering decision, unlike ExoPlayer r1's
   * DefaultLoadControl.
   */
  public DefaultLoadControl(DefaultAllocator allocator) {
    this.allocator = allocator;
  }
}
