/*
 * Turns media-button key events into player commands sent through PlayerController: stop,
 * play/pause or skip, next, previous and pause. Only key-down events act, so one physical press
 * triggers one command.
 */
package lib.player.util;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.view.KeyEvent;

import java.util.Date;

public class HeadsetButtonReceiver extends BroadcastReceiver {

	// Variable to hold the last click time.
	static long lastClickTime;

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	@Override
	public void onReceive(Context context, Intent intent) {

		KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);

		if ((event == null) || (event.getAction() != KeyEvent.ACTION_DOWN)) {
			return;
		}

		Log.d("HeadSet:", event.getKeyCode() + " pressed");

		switch (event.getKeyCode()) {

			case KeyEvent.KEYCODE_MEDIA_STOP:
				PlayerController.stop(context);
				break;
			case KeyEvent.KEYCODE_HEADSETHOOK:
			case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
			case KeyEvent.KEYCODE_MEDIA_PLAY:

				// A second tap within 500 ms skips to the next track.
				if (lastClickTime != 0) {

					Date currentTime = new Date();
					long diffTime = currentTime.getTime() - lastClickTime;

					// Example: presses at 1000 and 1300 ms give 300, so the second press skips. A
					// press at 1600 after 1000 gives 600, so it toggles. In a double tap, the
					// first press has already toggled playback.
					if (diffTime > 500) {
						PlayerController.playPause(context, PlayerConstants.PauseReasons.MEDIA_BUTTON_TAP);
					} else {
						PlayerController.playNext(context);
					}
				} else {
					PlayerController.playPause(context, PlayerConstants.PauseReasons.MEDIA_BUTTON_TAP);
				}

				Date onClickTime = new Date();

				// Stored after every such press, including one that skipped, so a third quick tap
				// skips again.
				lastClickTime = onClickTime.getTime();
				break;

			case KeyEvent.KEYCODE_MEDIA_NEXT:
			case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
				PlayerController.playNext(context);
				break;

			case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
			case KeyEvent.KEYCODE_MEDIA_REWIND:
				PlayerController.playPrevious(context);
				break;

			case KeyEvent.KEYCODE_MEDIA_PAUSE:
				PlayerController.pause(context, PlayerConstants.PauseReasons.MEDIA_BUTTON_TAP);
				break;
		}

		// Keeps lower-priority receivers of an ordered broadcast from also handling the key, even
		// when no case matched.
		if (isOrderedBroadcast()) abortBroadcast();
	}
}
