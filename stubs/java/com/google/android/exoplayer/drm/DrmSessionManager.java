package com.google.android.exoplayer.drm;
/*
 * STAND-IN for ExoPlayer r1 (com.google.android.exoplayer), a media engine that no package
 * registry here serves. It decodes nothing: only the types and members the player library calls.
 */
/**
 * Opens the DRM sessions of protected media.
 */
public interface DrmSessionManager {
}
