package lib.player.engine;

import android.os.Handler;

import com.google.android.exoplayer.p;

/**
 * Passes every constructor argument to the superclass unchanged and records one index.
 */
public class VideoRenderer extends com.google.android.exoplayer.l {

  public VideoRenderer(p sampleSource, com.google.android.exoplayer.drm.b drmSessionManager,
                       boolean playClearSamplesWithoutKeys,
                       Handler eventHandler, com.google.android.exoplayer.l.a eventListener,
                       com.google.android.exoplayer.audio.a audioCapabilities) {
    super(sampleSource, drmSessionManager, playClearSamplesWithoutKeys, eventHandler, eventListener,
        audioCapabilities);
  }

  /**
   * Starts at 0 and holds the index from the most recent b(int) call.
   */
  private int selectedIndex = 0;

  @Override
  protected void b(int index) {
    this.selectedIndex = index;
  }
}
