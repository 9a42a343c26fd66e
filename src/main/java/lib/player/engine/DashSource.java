/*
 * A renderer builder for DASH that reuses ExtractorSource: it parses the URL string into a Uri and
 * keeps the DRM callback it is given.
 */
package lib.player.engine;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer.drm.MediaDrmCallback;

/**
 * Builds the renderer for a DASH stream (.mpd); protected content is licensed through the given
 * DRM callback.
 */
public class DashSource extends ExtractorSource {

  private final MediaDrmCallback drmCallback;

  public DashSource(Context context, String userAgent, String url, MediaDrmCallback drmCallback) {
    super(context, userAgent, Uri.parse(url));
    this.drmCallback = drmCallback;
  }
}
