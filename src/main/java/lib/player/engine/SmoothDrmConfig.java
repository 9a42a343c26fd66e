package lib.player.engine;

import com.google.android.exoplayer.drm.MediaDrmCallback;

/**
 * The DRM callback for Smooth Streaming: the streams played here are unprotected, so it brings
 * no license of its own.
 */
public class SmoothDrmConfig implements MediaDrmCallback {
}
