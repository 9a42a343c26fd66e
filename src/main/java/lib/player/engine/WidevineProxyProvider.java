package lib.player.engine;

import android.annotation.TargetApi;

/**
 * DRM callback whose Widevine requests are proxied through an App Engine server.
 */
@TargetApi(18)
public class WidevineProxyProvider implements com.google.android.exoplayer.drm.MediaDrmCallback {

  private final String proxyUrl;

  public WidevineProxyProvider(String videoId) {
    proxyUrl = "http://wv-staging-proxy.appspot.com/proxy?provider=YouTube&video_id="
        + videoId;
  }

}
