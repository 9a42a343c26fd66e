package lib.player;

import android.content.Context;

import lib.player.api.PlayerControls;
import lib.player.api.PlayerLogger;
import lib.player.api.PlayerMarker;
import lib.player.api.PlaylistNavigator;
import lib.player.services.PIBMusicService;
import lib.player.util.DeviceUtils;
import lib.player.util.PlaybackCallback;
import lib.player.util.PlayerConstants;
import lib.player.util.PlayerController;
import lib.player.util.PlayerListener;

/**
 * A Helper class that forwards player calls to {@link PlayerController}
 * and the main {@link PIBMusicService}.
 * Call {@link PlayerManager#initialize(Context)} to kick off a play action
 */


public class PlayerManager {

    /**
     * Created on the first getInstance call and kept for as long as the class stays loaded.
     */
    private static PlayerManager instance;
    /**
     * These holders are plain fields: each getter returns null until its setter is called.
     */
    private PlaylistNavigator playlist;
    private PlayerMarker notifier;
    private PlayerLogger logger;

    /**
     * The static methods below do not use this instance; they go straight to PlayerController,
     * PIBMusicService or DeviceUtils.
     */
    public static PlayerManager getInstance() {
        if (instance == null) {
            instance = new PlayerManager();
        }

        return instance;
    }

    public PlaylistNavigator getPlaylist() {
        return playlist;
    }

    public void setPlaylist(PlaylistNavigator playlist) {
        this.playlist = playlist;
    }

    public PlayerMarker getNotifier() {
        return notifier;
    }

    public void setNotifier(PlayerMarker notifier) {
        this.notifier = notifier;
    }


    public PlayerLogger getLogger() {
        return logger;
    }

    public void setLogger(PlayerLogger logger) {
        this.logger = logger;
    }

    /**
     * Allows other classes to listen for additional events
     */

    public static void registerExtraListener(String tag, PlayerListener listener) {
        // Extra listeners and playback callbacks are registered by tag in PlayerController.
        PlayerController.setPlayerListener(tag, listener);
    }

    /**
     * Allows other classes to listen for playback events
     * @param tag tag for caller
     * @param callback listener
     */

    public static void registerListener(String tag, PlaybackCallback callback){
        PlayerController.setCallback(tag, callback);
    }

    /**
     * Allows other classes to interact with the main player
     */

    public static void initialize(Context context){
        PlayerController.play(context);
    }

    /**
     * Main entry point for play and pause
     * @param reason cause of this call
     * @see PlayerConstants.PauseReasons
     */

    public static void playPauseWithReason(Context context, PlayerConstants.PauseReasons reason){
        PlayerController.playPause(context, reason);
    }

    /**
     * Use this method to determine whether the player service is active or not
     * @return true if the service is active, false otherwise
     */

    public static boolean isServiceActive(){
        return PIBMusicService.isRunning();
    }

    public static PlayerControls getPlayer() {
        // Returns whatever player the service currently holds.
        return PIBMusicService.getPlayer();
    }

    public void setNotificationIcon(int iconId){
        DeviceUtils.setNotificationIcon(iconId);
    }

    public void setActivityClass(Class<?> classname){
        DeviceUtils.setActivityClass(classname);
    }

}
