/*
 * Gives the player's commands and pause reasons fixed int codes, because intents carry them as
 * ints; fromValue turns a code back into a command.
 */
package lib.player.util;

/**
 * The commands PlayerController sends to PIBMusicService, and why a pause was asked for. Each goes
 * into the service intent as its int value.
 */
public class PlayerConstants {

    public enum PauseReasons {
        MEDIA_BUTTON_TAP(1);

        private final int value;

        PauseReasons(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum PlayerCommands {
        /**
         * Codes start at 1, so 0, the default of a missing extra, maps to no command.
         */
        PLAY(1), SEEK_TO(2), PAUSE(3), PLAY_PAUSE(4), RESUME(5), STOP(6), PLAY_PREVIOUS(7), PLAY_NEXT(8);

        private final int value;

        PlayerCommands(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * The command with this value, or null for a value no command has.
         */
        public static PlayerCommands fromValue(int value) {
            // A linear scan over the constants: fromValue(4) gives PLAY_PAUSE and fromValue(9)
            // gives null.
            for (PlayerCommands command : values()) {
                if (command.value == value) {
                    return command;
                }
            }
            return null;
        }
    }
}
