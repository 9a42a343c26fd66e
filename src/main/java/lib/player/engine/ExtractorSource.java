/*
 * Builds one audio renderer that reads a URI through an extractor sample source and hands it to
 * StreamPlayer in the audio slot. DashSource and HlsSource reuse it for their URLs.
 */
package lib.player.engine;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.extractor.ExtractorSampleSource;
import com.google.android.exoplayer.upstream.DefaultAllocator;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;

/**
 * Builds the audio renderer for a plain media file, such as an mp3 on the web or on the card.
 */
public class ExtractorSource implements StreamPlayer.RendererBuilder {

  /**
   * Each allocation is 64 KiB; 256 of them set the buffer limit at 16 MiB (65,536 × 256 =
   * 16,777,216 bytes).
   */
  private static final int BUFFER_SEGMENT_SIZE = 64 * 1024;
  private static final int BUFFER_SEGMENT_COUNT = 256;

  private final Context context;
  private final String userAgent;
  private final Uri uri;

  public ExtractorSource(Context context, String userAgent, Uri uri) {
    this.context = context;
    this.userAgent = userAgent;
    this.uri = uri;
  }

  @Override
  public void prepare(StreamPlayer player) {
    // Slot 0 is video, left empty for audio; slot 1 is the audio renderer.
    player.prepareRenderers(new TrackRenderer[] {null, createRenderer()}, null);
  }

  @Override
  public void cancel() {
    // The renderers are built at once, so nothing is left to cancel.
  }

  @Override
  public AudioRenderer createRenderer() {
    // DefaultUriDataSource reads local file and http(s) URIs alike, so a card path and a web link
    // take the same route.
    ExtractorSampleSource sampleSource = new ExtractorSampleSource(uri,
        new DefaultUriDataSource(context, userAgent), new DefaultAllocator(BUFFER_SEGMENT_SIZE),
        BUFFER_SEGMENT_SIZE * BUFFER_SEGMENT_COUNT);
    // The true flag lets clear samples play without keys, which matters here because no DRM
    // manager is supplied.
    return new AudioRenderer(sampleSource, null, true, null, null, null);
  }
}
