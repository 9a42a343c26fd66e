/*
 * Publishes the current track and playback state to a media session so the system and other
 * controllers can show and drive playback, with media buttons routed to HeadsetButtonReceiver.
 * startSession must run first: it creates the session once, rebuilds the metadata and state
 * builders, and marks the session active. play, pause and stop then only change the state, and do
 * nothing while no session exists. Album art is a bundled placeholder, reloaded at a smaller size
 * whenever a bitmap allocation runs out of memory.
 */
package lib.player.util;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import lib.player.R2;
import lib.player.models.PlayerTrack;

public class MediaSessionHelper {

	private PlayerTrack track;

	private MediaSessionCompat mediaSession;
	private PlaybackStateCompat.Builder stateBuilder;
	private MediaMetadataCompat.Builder metadataBuilder;

	private Bitmap albumArt;

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public void startSession(Context context, PlayerTrack track) {

		// Return if api is less than Build.VERSION_CODES.ICE_CREAM_SANDWICH.
		if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			return;

		ComponentName c = new ComponentName(context, HeadsetButtonReceiver.class);
		metadataBuilder = new MediaMetadataCompat.Builder();
		stateBuilder = new PlaybackStateCompat.Builder();

		this.track = track;

		Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);

		try {
			// The large placeholder is tried first. On OutOfMemoryError a garbage collection is
			// requested and the smaller one is loaded.
			albumArt = BitmapFactory.decodeResource(context.getResources(), R2.drawable.placeholder_album_artwork_large);
		} catch (OutOfMemoryError e) {
			System.gc();
			albumArt = BitmapFactory.decodeResource(context.getResources(), R2.drawable.placeholder_album_artwork);
		}

		mediaButtonIntent.setComponent(c);

		// The session is created on the first call only and reused for later tracks, while both
		// builders are new on each call.
		if (mediaSession == null) {
			mediaSession = new MediaSessionCompat(context, "PIBMusicService", c, null);
		}

		mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);

		try {
			// The chained puts fill the fresh builder with the track's artist, URL, title and
			// duration and the art decoded above.
			metadataBuilder = metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, track.getArtist()).putString(MediaMetadataCompat.METADATA_KEY_ALBUM, track.getUrl()).putString(MediaMetadataCompat.METADATA_KEY_TITLE, track.getTitle()).putLong(MediaMetadataCompat.METADATA_KEY_DURATION, track.getDuration()).putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, albumArt);

			mediaSession.setPlaybackState(stateBuilder.setState(PlaybackStateCompat.STATE_PLAYING, 0L, 0).setActions(PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_SKIP_TO_NEXT | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS).build());

			mediaSession.setActive(true);

			try {

				// If publishing the metadata runs out of memory, the smaller placeholder is loaded
				// and applyArtwork publishes again with it.
				mediaSession.setMetadata(metadataBuilder.build());
			} catch (OutOfMemoryError e) {
				System.gc();
				albumArt = BitmapFactory.decodeResource(context.getResources(), R2.drawable.placeholder_album_artwork);
				applyArtwork(context);

			}

		} catch (Exception e) {

		}
	}

	/**
	 * Puts the current albumArt into the existing metadata builder and publishes again, so it
	 * needs startSession to have set metadataBuilder and mediaSession. If that also runs out of
	 * memory, it reloads the small placeholder and publishes once more with no further catch.
	 */
	private void applyArtwork(Context context) {

		try {
			if (albumArt != null) {
				metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, albumArt);
				mediaSession.setMetadata(metadataBuilder.build());
			}
		} catch (OutOfMemoryError e) {
			System.gc();
			albumArt = BitmapFactory.decodeResource(context.getResources(), R2.drawable.placeholder_album_artwork);
			metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, albumArt);
			mediaSession.setMetadata(metadataBuilder.build());
		}

	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public void stop() {

		if (mediaSession == null)
			return;

		// The shared builder keeps the actions set by earlier calls, so the stopped state still
		// advertises play/pause, next and previous.
		mediaSession.setPlaybackState(stateBuilder.setState(PlaybackStateCompat.STATE_STOPPED, 0L, 0).build());
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public void pause() {

		if (mediaSession == null)
			return;

		// Position is always reported as 0; only the state changes between pause and play.
		mediaSession.setPlaybackState(stateBuilder.setState(PlaybackStateCompat.STATE_PAUSED, 0L, 0).setActions(PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_SKIP_TO_NEXT | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS).build());
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public void play() {

		if (mediaSession == null)
			return;

		mediaSession.setPlaybackState(stateBuilder.setState(PlaybackStateCompat.STATE_PLAYING, 0L, 0).setActions(PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_SKIP_TO_NEXT | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS).build());

	}
}
