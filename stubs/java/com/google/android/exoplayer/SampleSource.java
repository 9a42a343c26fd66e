package com.google.android.exoplayer;
/*
 * STAND-IN for ExoPlayer r1 (com.google.android.exoplayer), a media engine that no package
 * registry here serves. It decodes nothing: only the types and members the player library calls.
 */
/**
 * Where a renderer's samples come from.
 */
public interface SampleSource {
}
