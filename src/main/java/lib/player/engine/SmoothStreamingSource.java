/*
 * Acts as a StreamPlayer renderer builder that fetches a Smooth Streaming manifest. Each prepare
 * creates a ManifestLoader, which loads the manifest once over HTTP with the given user agent and
 * receives its callback on the looper of the player's handler. Calling cancel flags the current
 * loader, so its later success or error callback returns at once, and then drops it. A fetch error
 * is handed to the player through notifyError.
 */
package lib.player.engine;

import android.content.Context;

import com.google.android.exoplayer.smoothstreaming.SmoothStreamingManifestParser;
import com.google.android.exoplayer.util.ManifestFetcher;
import com.google.android.exoplayer.util.Util;

import java.io.IOException;

public class SmoothStreamingSource implements StreamPlayer.RendererBuilder{

  private final Context context;
  private final String userAgent;
  private final String manifestUrl;
  private final com.google.android.exoplayer.drm.MediaDrmCallback drmProvider;

  /**
   * Loader from the latest prepare call; null before the first prepare and again after cancel.
   */
  private ManifestLoader loader;

  public SmoothStreamingSource(Context context, String userAgent, String manifestUrl,
                               com.google.android.exoplayer.drm.MediaDrmCallback drmProvider) {
    this.context = context;
    this.userAgent = userAgent;
    // The check runs on Util.toLowerInvariant(manifestUrl) against "/manifest", but when it fails "/Manifest" is
    // appended to the unmodified argument.
    this.manifestUrl = !Util.toLowerInvariant(manifestUrl).endsWith("/manifest")
        ? manifestUrl + "/Manifest" : manifestUrl;
    this.drmProvider = drmProvider;
  }

  @Override
  public void prepare(StreamPlayer player) {
    // A fresh loader per call. StreamPlayer.prepare calls cancel() first, so any previous
    // loader is already flagged.
    loader = new ManifestLoader(context, userAgent, manifestUrl, drmProvider, player);
    loader.start();
  }

  @Override
  public void cancel() {
    // The null check makes cancel a no-op before any prepare and when called twice in a row.
    if (loader != null) {
      loader.cancel();
      loader = null;
    }
  }

  @Override
  public AudioRenderer createRenderer() {
    // Always null, so StreamPlayer.setVolume does nothing with this builder.
    return null;
  }

  /**
   * One-shot manifest callback tied to a single prepare call; its canceled flag lets a superseded
   * loader ignore whatever arrives later.
   */
  private static final class ManifestLoader
      implements ManifestFetcher.ManifestCallback<com.google.android.exoplayer.smoothstreaming.SmoothStreamingManifest> {

    private final Context context;
    private final String userAgent;
    private final com.google.android.exoplayer.drm.MediaDrmCallback drmProvider;
    private final StreamPlayer controller;
    private final ManifestFetcher<com.google.android.exoplayer.smoothstreaming.SmoothStreamingManifest> fetcher;

    /**
     * Set only by cancel; both callbacks read it first, so a canceled loader never reports to the
     * player.
     */
    private boolean canceled;

    public ManifestLoader(Context context, String userAgent, String manifestUrl,
                          com.google.android.exoplayer.drm.MediaDrmCallback drmProvider, StreamPlayer player) {
      this.context = context;
      this.userAgent = userAgent;
      this.drmProvider = drmProvider;
      this.controller = player;
      SmoothStreamingManifestParser parser = new SmoothStreamingManifestParser();
      // The fetcher reads the URL over HTTP with this user agent and hands the bytes to the Smooth
      // Streaming parser.
      fetcher = new ManifestFetcher<>(manifestUrl,
          new com.google.android.exoplayer.upstream.DefaultHttpDataSource(userAgent, null), parser);
    }

    public void start() {
      // Passes the Looper of the controller's handler, which is the thread that constructed the
      // StreamPlayer.
      fetcher.singleLoad(controller.getHandler().getLooper(), this);
    }

    /**
     * Only sets the flag; the fetch already started is not stopped here, and its result is simply
     * ignored.
     */
    public void cancel() {
      canceled = true;
    }

    @Override
    public void onSingleManifestError(IOException e) {
      if (canceled) {
        return;
      }
      // The IOException reaches the player unchanged, through the player's error path.
      controller.notifyError(e);
    }

    @Override
    public void onSingleManifest(com.google.android.exoplayer.smoothstreaming.SmoothStreamingManifest sourceManifest) {
      if (canceled) {
        return;
      }

      new com.google.android.exoplayer.DefaultLoadControl(new com.google.android.exoplayer.upstream.DefaultAllocator(65536));

    }

  }

}
