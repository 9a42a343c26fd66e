package com.google.android.exoplayer.metadata;
/*
 * STAND-IN for ExoPlayer r1 (com.google.android.exoplayer), a media engine that no package
 * registry here serves. It decodes nothing: only the types and members the player library calls.
 */
public final class MetadataTrackRenderer {

  /**
   * Private and empty, so no instance can be made here, unlike ExoPlayer's generic renderer, which
   * has a public constructor.
   */
  private MetadataTrackRenderer() {
  }

  public interface MetadataRenderer<T> {
    void onMetadata(T metadata);
  }
}
