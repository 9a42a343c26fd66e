package com.google.android.exoplayer.smoothstreaming;

import android.util.Xml;

import com.google.android.exoplayer.ParserException;
import com.google.android.exoplayer.util.ManifestFetcher;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
/*
 * STAND-IN for ExoPlayer r1 (com.google.android.exoplayer), a media engine that no package
 * registry here serves. It decodes nothing: only the types and members the player library calls.
 */
/**
 * Reads the root SmoothStreamingMedia element of a manifest.
 */
public class SmoothStreamingManifestParser implements ManifestFetcher.Parser<SmoothStreamingManifest> {

  @Override
  public SmoothStreamingManifest parse(String connectionUrl, InputStream inputStream) throws IOException {
    try {
      XmlPullParser parser = Xml.newPullParser();
      parser.setInput(inputStream, null);
      while (parser.next() != XmlPullParser.START_TAG) {
        if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
          throw new ParserException();
        }
      }
      // Only the root element and its Duration are read; ExoPlayer's parser also reads the stream
      // indexes, quality levels and protection data.
      if (!"SmoothStreamingMedia".equals(parser.getName())) {
        throw new ParserException();
      }
      String duration = parser.getAttributeValue(null, "Duration");
      return new SmoothStreamingManifest(duration == null ? -1 : Long.parseLong(duration));
    } catch (XmlPullParserException | NumberFormatException e) {
      throw new ParserException();
    }
  }
}
