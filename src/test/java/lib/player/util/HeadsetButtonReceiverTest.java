/*
 * Sends media-button intents straight to HeadsetButtonReceiver and checks which command it hands
 * to PIBMusicService. It also checks that every PlayerCommands value survives the int round trip
 * used in the service intent.
 */
package lib.player.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;

import lib.player.services.PIBMusicService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HeadsetButtonReceiverTest {

    @Test
    public void headsetKeysBecomePlayerCommands() {
        assertEquals(PlayerConstants.PlayerCommands.PLAY_PAUSE, commandFor(KeyEvent.KEYCODE_HEADSETHOOK));
        assertEquals(PlayerConstants.PlayerCommands.PLAY_NEXT, commandFor(KeyEvent.KEYCODE_MEDIA_NEXT));
        assertEquals(PlayerConstants.PlayerCommands.PLAY_PREVIOUS, commandFor(KeyEvent.KEYCODE_MEDIA_PREVIOUS));
        assertEquals(PlayerConstants.PlayerCommands.STOP, commandFor(KeyEvent.KEYCODE_MEDIA_STOP));
    }

    @Test
    public void commandsDecodeFromTheirValues() {
        for (PlayerConstants.PlayerCommands command : PlayerConstants.PlayerCommands.values()) {
            assertEquals(command, PlayerConstants.PlayerCommands.fromValue(command.getValue()));
        }
        // 0 matches no command. It is also the default that commandFor reads when the extra is
        // missing, so a missing command decodes to null and fails the equality checks above.
        assertNull(PlayerConstants.PlayerCommands.fromValue(0));
    }

    /**
     * Builds a key-down ACTION_MEDIA_BUTTON intent for the key, calls onReceive directly instead
     * of broadcasting, and decodes the command from the service intent the receiver started.
     */
    private static PlayerConstants.PlayerCommands commandFor(int keyCode) {
        Application app = RuntimeEnvironment.getApplication();
        Intent press = new Intent(Intent.ACTION_MEDIA_BUTTON);
        press.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        new HeadsetButtonReceiver().onReceive(app, press);
        // Takes the next recorded service intent off Robolectric's list, so each call sees only
        // what its own key press started. If the receiver started none, this is null and the next
        // line throws.
        Intent sent = shadowOf(app).getNextStartedService();
        assertEquals(PIBMusicService.class.getName(), sent.getComponent().getClassName());
        return PlayerConstants.PlayerCommands.fromValue(sent.getIntExtra("EXTRA_PLAYER_COMMAND", 0));
    }
}
