/*
 * Parses an HLS URL into a Uri for ExtractorSource, which builds the same single audio renderer.
 */
package lib.player.engine;

import android.content.Context;
import android.net.Uri;

/**
 * Builds the renderer for an HLS stream (.m3u8), such as a live radio station.
 */
public class HlsSource extends ExtractorSource {

  public HlsSource(Context context, String userAgent, String url) {
    super(context, userAgent, Uri.parse(url));
  }
}
