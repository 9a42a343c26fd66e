package com.google.android.exoplayer.chunk;
/*
 * STAND-IN for ExoPlayer r1 (com.google.android.exoplayer), a media engine that no package
 * registry here serves. It decodes nothing: only the types and members the player library calls.
 */
/**
 * The format of a chunk of media.
 */
public class Format {
}
