package lib.player.engine;

import android.annotation.TargetApi;
import android.os.Build;

/**
 * DRM callback whose Widevine requests are proxied through an App Engine server.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class WidevineProxyProvider implements com.google.android.exoplayer.drm.MediaDrmCallback {

  private final String proxyUrl;

  public WidevineProxyProvider(String videoId) {
    proxyUrl = "http://wv-staging-proxy.appspot.com/proxy?provider=YouTube&video_id="
        + videoId;
  }

}
