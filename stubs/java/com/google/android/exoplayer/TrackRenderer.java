/*
 * Declares none of the render-loop methods of ExoPlayer r1's TrackRenderer; as there, messages are
 * ignored by default.
 */
package com.google.android.exoplayer;
/*
 * STAND-IN for ExoPlayer r1 (com.google.android.exoplayer), a media engine that no package
 * registry here serves. It decodes nothing: only the types and members the player library calls.
 */
/**
 * One track of the media; the player hands it messages such as the volume.
 */
public abstract class TrackRenderer implements ExoPlayer.ExoPlayerComponent {

  @Override
  public void handleMessage(int messageType, Object message) throws ExoPlaybackException {
  }
}
