package com.google.android.exoplayer.audio;
/*
 * STAND-IN for ExoPlayer r1 (com.google.android.exoplayer), a media engine that no package
 * registry here serves. It decodes nothing: only the types and members the player library calls.
 */
/**
 * What audio the output can play.
 */
public final class AudioCapabilities {
}
