package lib.player.util;

import lib.player.api.PlayerControls;

/**
 * Different events that can be called during playback
 * 
 * 
 */
public interface PlaybackCallback {

	/**
	 * Triggered when playback begins
	 */
	public void onPlaybackStarted(PlayerControls player);

	/**
	 * Triggered while play-when-ready is set, with the buffered share of the media
	 * 
	 * @param percent
	 *            buffered percent, 0 to 100
	 */
	public void onBufferedPercentChanged(PlayerControls player, int percent);

	/**
	 * Passes on the framework player's info events.
	 */
	public void onInfo(PlayerControls player, int what, int extra);

	public void onPlaybackStopped(PlayerControls player);

	/**
	 * Each event carries the PlayerControls that raised it.
	 */
	public void onPlaybackError(PlayerControls player, int what, int extra);

}
