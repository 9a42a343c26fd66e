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
	 * Triggered when playback position changes
	 * 
	 * @param milliseconds
	 *            UI video position in milliseconds
	 */
	public void onPlaybackPositionChanged(PlayerControls player, int milliseconds);

	/**
	 * Gives buffering as progress out of total, rather than the percent in onBufferingUpdate.
	 */
	public void onBufferingProgress(PlayerControls player, int progress, int total);

	public void onPlaybackStopped(PlayerControls player);

	/**
	 * Each event carries the PlayerControls that raised it.
	 */
	public void onBufferingUpdate(PlayerControls player, int percent, int currentPosition);

}
