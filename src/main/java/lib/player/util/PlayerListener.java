/*
 * Receives player events from a named registration in PlayerController: per-track errors and
 * download progress, play, pause, stop, completion, state and mode changes, and position updates.
 */
package lib.player.util;

import lib.player.constants.Constants;

public interface PlayerListener {
	public void onError(String trackId, Constants.ErrorType errorType);

	public void onPlay();

	public void onPaused();

	public void onStopped();

	public void onComplete();

	public void onStateChanged(boolean playWhenReady, boolean playing);

	public void onModeChanged(boolean shuffle, boolean repeat);

	public void onDownloadProgress(String trackId, int percent);

	public void onPositionChanged(int currentPosition);
}
