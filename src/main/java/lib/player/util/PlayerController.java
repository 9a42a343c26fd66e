/*
 * Front end for sending playback commands to PIBMusicService and for keeping named listeners and
 * callbacks. Each command becomes an intent carrying the command value under EXTRA_PLAYER_COMMAND.
 * Seek and pause-type commands also carry an int under EXTRA_PLAYER_COMMAND_ARG. The intent is
 * delivered with startService, so the service starts if it is not running. The two static
 * registries are shared by the whole process: listeners sit in a plain HashMap, while callbacks
 * use a ConcurrentHashMap.
 */
package lib.player.util;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

import lib.player.services.PIBMusicService;

/**
 * Utilities for handling service state.
 */
public class PlayerController {

    // Map of player listeners according to their names.
    private static HashMap<String, PlayerListener> playerListeners = new HashMap<>();
    /**
     * getCallbacks hands out this live map, so callers can iterate it while others add or remove
     * entries without a ConcurrentModificationException.
     */
    private static ConcurrentHashMap<String, PlaybackCallback> callbacks = new ConcurrentHashMap<>();

    public static void play(Context context) {
        sendCommand(context, PlayerConstants.PlayerCommands.PLAY);

        // The activity listener is told at once, before the service has handled the intent,
        // because startService returns without waiting.
        PlayerListener listener = getPlayerListener("LISTENER_KEY_PLAYER_ACTIVITY");
        if (listener != null) {
            listener.onPlay();
        }
    }

    public static void seekTo(Context context, int position) {
        sendCommandWithArg(context, PlayerConstants.PlayerCommands.SEEK_TO, position);
    }

    public static void pause(Context context, PlayerConstants.PauseReasons pauseReason) {
        // The pause reason travels as its int value and is read back by the service from the
        // argument extra.
        sendCommandWithArg(context, PlayerConstants.PlayerCommands.PAUSE, pauseReason.getValue());
    }

    public static void playPause(Context context, PlayerConstants.PauseReasons pauseReason) {
        sendCommandWithArg(context, PlayerConstants.PlayerCommands.PLAY_PAUSE, pauseReason.getValue());
    }

    public static void resume(Context context, PlayerConstants.PauseReasons pauseReason) {
        sendCommandWithArg(context, PlayerConstants.PlayerCommands.RESUME, pauseReason.getValue());
    }

    public static void stop(Context context) {
        sendCommand(context, PlayerConstants.PlayerCommands.STOP);
    }

    public static void playPrevious(Context context) {
        sendCommand(context, PlayerConstants.PlayerCommands.PLAY_PREVIOUS);
    }

    public static void playNext(Context context) {
        sendCommand(context, PlayerConstants.PlayerCommands.PLAY_NEXT);
    }

    private static void sendCommand(Context context, PlayerConstants.PlayerCommands playerCommand) {
        Intent startServiceIntent = new Intent(context, PIBMusicService.class);
        startServiceIntent.putExtra("EXTRA_PLAYER_COMMAND", playerCommand.getValue());
        context.startService(startServiceIntent);
    }

    /**
     * The same as sendCommand, plus one int argument, such as a seek position or a pause reason
     * value.
     */
    private static void sendCommandWithArg(Context context, PlayerConstants.PlayerCommands playerCommand, int arg) {
        Intent startServiceIntent = new Intent(context, PIBMusicService.class);
        startServiceIntent.putExtra("EXTRA_PLAYER_COMMAND", playerCommand.getValue());
        startServiceIntent.putExtra("EXTRA_PLAYER_COMMAND_ARG", arg);
        context.startService(startServiceIntent);
    }

    /**
     * Returns the player listener registered under the given name.
     *
     * @param name Name to search in listener map.
     * @return player listener.
     */
    public static PlayerListener getPlayerListener(String name) {
        return playerListeners.get(name);
    }

    /**
     * Sets player listener for the specified name.
     *
     * @param name     The name of listener.
     * @param listener The listener to be set.
     */
    public static void setPlayerListener(String name, PlayerListener listener) {
        // The remove before put gives the same result as put alone; a null listener is stored as a
        // mapping to null.
        playerListeners.remove(name);
        playerListeners.put(name, listener);
    }

    /**
     * Returns callbacks.
     *
     * @return callbacks
     */
    public static ConcurrentHashMap<String, PlaybackCallback> getCallbacks() {
        return callbacks;
    }

    public static PlaybackCallback getCallback(String key) {
        return callbacks.get(key);
    }

    public static void setCallback(String key, PlaybackCallback callback) {
        // A null callback makes ConcurrentHashMap.put throw NullPointerException after the old
        // entry has already been removed.
        callbacks.remove(key);
        callbacks.put(key, callback);
    }

    public static void removeCallback(String key) {
        callbacks.remove(key);
    }
}
