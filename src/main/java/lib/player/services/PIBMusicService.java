/*
 * Runs playback as a started service. onStartCommand decodes each command intent, and
 * handleCommand takes tracks from PlayerManager's playlist and drives one player shared through a
 * static field. play, pause and resume each update PlayerStatus, the media session and the
 * PlayerListener registered under LISTENER_KEY. The PlaybackCallback registered in onCreate reacts
 * to the player's own start, stop and error reports. The position reached is written to
 * TrackLogManager's current log before a track is replaced, stopped or completes. onDestroy
 * unregisters the callback and releases the player, so a later start builds a new one.
 */
package lib.player.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import lib.player.ExoMediaPlayer;
import lib.player.MediaPlayerWrapper;
import lib.player.PlayerManager;
import lib.player.api.PlayerControls;
import lib.player.api.PlaylistNavigator;
import lib.player.constants.Constants;
import lib.player.logs.TrackLog;
import lib.player.logs.TrackLogManager;
import lib.player.models.PlayerTrack;
import lib.player.util.DeviceUtils;
import lib.player.util.MediaSessionHelper;
import lib.player.util.PlaybackCallback;
import lib.player.util.PlayerConstants;
import lib.player.util.PlayerController;
import lib.player.util.PlayerListener;
import lib.player.util.PlayerStatus;

/**
 * Owns the one player. PlayerController starts it with a command intent: EXTRA_PLAYER_COMMAND
 * holds the PlayerCommands value and EXTRA_PLAYER_COMMAND_ARG its argument. The tracks come from
 * the playlist PlayerManager holds.
 */
public class PIBMusicService extends Service {

    /**
     * Key used to look up the screen's PlayerListener in PlayerController on every state change;
     * when nothing is registered under it, no one is told.
     */
    private static final String LISTENER_KEY = "LISTENER_KEY_PLAYER_ACTIVITY";
    /**
     * Key for this service's playbackCallback in PlayerController; onCreate sets it and onDestroy
     * removes it with the same key.
     */
    private static final String CALLBACK_KEY = "CALLBACK_KEY_MUSIC_SERVICE";
    private static final String CHANNEL_ID = "player";
    /**
     * One id serves both startForeground and the request code of the notification's PendingIntent,
     * so each new track replaces the same notification.
     */
    private static final int NOTIFICATION_ID = 1003;

    /**
     * Static so other classes can call isRunning without binding; true from onCreate until
     * onDestroy.
     */
    private static boolean running;
    /**
     * Shared across calls: getPlayer hands it out, play creates it lazily and reuses it for later
     * tracks, and onDestroy releases and nulls it.
     */
    private static PlayerControls player;

    private final MediaSessionHelper mediaSession = new MediaSessionHelper();
    /**
     * Track last passed to play. It supplies the id in error reports and decides whether an
     * outgoing track's position must be logged first; stopping does not clear it.
     */
    private PlayerTrack currentTrack;

    /**
     * Registered in PlayerController under CALLBACK_KEY, which is how the players' events reach
     * these methods.
     */
    private final PlaybackCallback playbackCallback = new PlaybackCallback() {
        @Override
        public void onPlaybackStarted(PlayerControls playerControls) {
            updateStatus(true, false);
        }

        @Override
        public void onBufferedPercentChanged(PlayerControls playerControls, int percent) {
        }

        @Override
        public void onInfo(PlayerControls playerControls, int what, int extra) {
        }

        @Override
        public void onPlaybackStopped(PlayerControls playerControls) {
            // The track is logged as completed before the session and foreground notification are
            // dropped, and the screen then hears onComplete.
            updateStatus(false, false);
            logPosition(true);
            mediaSession.stop();
            stopForeground(true);
            PlayerListener listener = PlayerController.getPlayerListener(LISTENER_KEY);
            if (listener != null) {
                listener.onComplete();
            }
        }

        /**
         * The players report only errors here.
         */
        @Override
        public void onPlaybackError(PlayerControls playerControls, int what, int extra) {
            updateStatus(false, false);
            PlayerListener listener = PlayerController.getPlayerListener(LISTENER_KEY);
            if (listener != null && currentTrack != null) {
                // The error type is chosen by connectivity: with a network the failure is reported
                // as PLAYER_ERROR, without one as NETWORK_ERROR.
                listener.onError(currentTrack.getId(), DeviceUtils.isNetworkAvailable(PIBMusicService.this)
                        ? Constants.ErrorType.PLAYER_ERROR : Constants.ErrorType.NETWORK_ERROR);
            }
        }
    };

    public static boolean isRunning() {
        return running;
    }

    public static PlayerControls getPlayer() {
        return player;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        running = true;
        PlayerController.setCallback(CALLBACK_KEY, playbackCallback);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent carries no command and is skipped.
        if (intent != null) {
            // A missing extra reads as 0, which no PlayerCommands value has, so fromValue returns
            // null and nothing is done.
            PlayerConstants.PlayerCommands command =
                    PlayerConstants.PlayerCommands.fromValue(intent.getIntExtra("EXTRA_PLAYER_COMMAND", 0));
            if (command != null) {
                handleCommand(command, intent.getIntExtra("EXTRA_PLAYER_COMMAND_ARG", 0));
            }
        }
        // Not sticky: if the process is killed, the system does not recreate the service just to
        // resume.
        return START_NOT_STICKY;
    }

    private void handleCommand(PlayerConstants.PlayerCommands command, int arg) {
        // Read fresh for every command; when PlayerManager holds no playlist, the three playing
        // commands do nothing.
        PlaylistNavigator playlist = PlayerManager.getInstance().getPlaylist();
        switch (command) {
            case PLAY:
                if (playlist != null) {
                    // A direct play clears keepPlaying, while next and previous set it.
                    PlayerStatus.getInstance(this).setKeepPlaying(false);
                    play(playlist.getTrack(Constants.PlaySequenceType.CURRENT));
                }
                break;
            case PLAY_NEXT:
                // Guarded by hasNext, so at the last track the command does nothing; PLAY_PREVIOUS
                // is guarded the same way at the first.
                if (playlist != null && playlist.hasNext()) {
                    PlayerStatus.getInstance(this).setKeepPlaying(true);
                    play(playlist.getTrack(Constants.PlaySequenceType.NEXT));
                }
                break;
            case PLAY_PREVIOUS:
                if (playlist != null && playlist.hasPrevious()) {
                    PlayerStatus.getInstance(this).setKeepPlaying(true);
                    play(playlist.getTrack(Constants.PlaySequenceType.PREV));
                }
                break;
            case PLAY_PAUSE:
                if (player == null) {
                    // Nothing loaded, as after Stop: plays the playlist's current track, as PLAY does.
                    handleCommand(PlayerConstants.PlayerCommands.PLAY, arg);
                } else if (player.isPlaying()) {
                    pause();
                } else {
                    resume();
                }
                break;
            case PAUSE:
                if (player != null) {
                    pause();
                }
                break;
            case RESUME:
                if (player != null) {
                    resume();
                }
                break;
            case SEEK_TO:
                if (player != null) {
                    // The command argument is used only here; every other command ignores it.
                    player.seekTo(arg);
                }
                break;
            case STOP:
                if (player != null) {
                    // Logged before player.stop() so the log records the position reached, marked
                    // not completed.
                    logPosition(false);
                    player.stop();
                }
                // These steps run even with no player, so STOP always clears the status, session
                // and foreground state and ends the service.
                updateStatus(false, false);
                mediaSession.stop();
                PlayerListener listener = PlayerController.getPlayerListener(LISTENER_KEY);
                if (listener != null) {
                    listener.onStopped();
                }
                stopForeground(true);
                // stopSelf leads to onDestroy, which releases the player; nothing can hold a
                // binding, since onBind returns null.
                stopSelf();
                break;
        }
    }

    /**
     * ExoMediaPlayer where the device has it (Jelly Bean on), the framework's MediaPlayer before.
     */
    private void play(PlayerTrack track) {
        // A null track leaves everything untouched, including whatever is already playing.
        if (track == null) {
            return;
        }
        if (currentTrack != null) {
            // The outgoing track's position is logged, not completed, before currentTrack is
            // replaced.
            logPosition(false);
        }
        currentTrack = track;
        if (player == null) {
            player = DeviceUtils.supportsJellyBean() ? new ExoMediaPlayer() : new MediaPlayerWrapper();
        }
        // init runs again for each track on the reused player, and setPlayWhenReady comes before
        // load so playback starts once loaded. The status reads buffering until onPlaybackStarted
        // sets it to playing.
        player.init(this);
        player.setPlayWhenReady(true);
        updateStatus(false, true);
        player.load(this, track.getUrl());
        // The bar shows the new track's title, also after next and previous.
        PlayerListener listener = PlayerController.getPlayerListener(LISTENER_KEY);
        if (listener != null) {
            listener.onPlay();
        }

        // A fresh TrackLog replaces the current one; its start time is formatted with Locale.US so
        // the digits stay ASCII in any device language.
        TrackLog trackLog = new TrackLog();
        trackLog.setTrack(track);
        trackLog.setStartTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        TrackLogManager.getInstance().setCurrentLog(trackLog, this);

        mediaSession.startSession(this, track);
        // Each play posts the notification again under the same id with the new title.
        startForeground(NOTIFICATION_ID, buildNotification(track));
    }

    /**
     * Callers check player for null first; pause and resume assume it is set.
     */
    private void pause() {
        player.pause();
        updateStatus(false, false);
        mediaSession.pause();
        PlayerListener listener = PlayerController.getPlayerListener(LISTENER_KEY);
        if (listener != null) {
            listener.onPaused();
        }
    }

    /**
     * Starts the player again where it paused.
     */
    private void resume() {
        player.start();
        updateStatus(true, false);
        mediaSession.play();
        PlayerListener listener = PlayerController.getPlayerListener(LISTENER_KEY);
        if (listener != null) {
            listener.onPlay();
        }
        // Unlike pause, resume also fires onPlaybackStarted on every registered callback. That
        // includes this service's own, which sets the status to playing again.
        for (PlaybackCallback callback : PlayerController.getCallbacks().values()) {
            callback.onPlaybackStarted(player);
        }
    }

    /**
     * PlayerStatus is one shared instance, so the screens see these flags. This class never sets
     * playing and buffering both true.
     */
    private void updateStatus(boolean playing, boolean buffering) {
        PlayerStatus.getInstance(this).setState(playing, buffering);
    }

    /**
     * Does nothing without a current log or a player. Otherwise it copies the player's position
     * and duration into the log, stores it back and passes it to PlayerManager's logger if there
     * is one. completed separates a finished track from one left early.
     */
    private void logPosition(boolean completed) {
        TrackLog trackLog = TrackLogManager.getInstance().getCurrentLog();
        if (trackLog == null || player == null) {
            return;
        }
        trackLog.setPositionSeconds(player.getCurrentPosition());
        trackLog.setDuration(player.getDuration());
        trackLog.setCompleted(completed);
        TrackLogManager.getInstance().setCurrentLog(trackLog, this);
        if (PlayerManager.getInstance().getLogger() != null) {
            PlayerManager.getInstance().getLogger().log(this, trackLog);
        }
    }

    /**
     * The app hands its notification icon and the screen to open to DeviceUtils.
     */
    private android.app.Notification buildNotification(PlayerTrack track) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel is created only once, on Android O and later, where notifications need one;
        // low importance keeps it silent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager.getNotificationChannel(CHANNEL_ID) == null) {
            notificationManager.createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, "Player", NotificationManager.IMPORTANCE_LOW));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(track.getTitle())
                .setSmallIcon(DeviceUtils.getNotificationIcon() != 0 ? DeviceUtils.getNotificationIcon() : android.R.drawable.ic_media_play)
                .setOngoing(true);
        // Without an activity class, tapping the notification does nothing.
        if (DeviceUtils.getActivityClass() != null) {
            Intent intent = new Intent(this, DeviceUtils.getActivityClass());
            builder.setContentIntent(PendingIntent.getActivity(this, NOTIFICATION_ID, intent, PendingIntent.FLAG_IMMUTABLE));
        }
        return builder.build();
    }

    @Override
    public void onDestroy() {
        // Undoes onCreate's registration with the same key.
        PlayerController.removeCallback(CALLBACK_KEY);
        if (player != null) {
            player.release();
            player = null;
        }
        running = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding returns null, so clients can drive the service only through command intents.
        return null;
    }
}
