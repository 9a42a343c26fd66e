/*
 * Subclasses the platform MediaPlayer to meet PlayerControls, guarding calls with a prepared flag
 * and swallowing state exceptions. onPrepared sets the flag and reset clears it. load() detaches
 * the listeners, resets, sets the new source, reattaches the listeners and prepares
 * asynchronously, and onPrepared then starts playback if play-when-ready is set. The info, error,
 * completion, buffering and prepared listeners report to every non-null callback in
 * PlayerController; errors also reset the player.
 */
package lib.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.PowerManager;

import lib.player.api.PlayerControls;
import lib.player.util.DeviceUtils;
import lib.player.util.PlaybackCallback;
import lib.player.util.PlayerController;
import lib.player.util.PlayerStatus;

public class MediaPlayerWrapper extends MediaPlayer implements PlayerControls {

    /**
     * Returned by isReady; this class never changes it.
     */
    public boolean active = false;
    private boolean pauseOnStart = false;
    private boolean stopRequested = false;
    private boolean prepared = false;
    private Context appContext;
    private String dataSource = null;
    private int completionCount = 0;
    /**
     * The caller's intent, read by onPrepared and the buffering listener rather than the platform
     * player's state.
     */
    private boolean playWhenReady = false;


    /**
     * Every info event is forwarded unchanged; returning false tells MediaPlayer the event was not
     * handled.
     */
    MediaPlayer.OnInfoListener infoListener = new MediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(MediaPlayer player, int event, int error) {

            for (PlaybackCallback callback : PlayerController.getCallbacks().values()) {
                if(callback != null){
                    callback.onInfo(MediaPlayerWrapper.this, event, error);
                }
            }

           return false;
        }
    };

    /**
     * Callbacks hear of an error only while the network is unavailable, but the player is reset
     * every time. Returning false means MediaPlayer also invokes the completion listener, so a
     * stop report can follow an error.
     */
    MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mediaPlayer, int event, int errorReason) {

            if (!DeviceUtils.isNetworkAvailable(appContext)) {

                for (PlaybackCallback callback : PlayerController.getCallbacks().values()) {
                    if(callback != null){
                        callback.onPlaybackError(MediaPlayerWrapper.this, event, errorReason);
                    }
                }

            }

            // Clears prepared, so later control calls are ignored until the next load prepares
            // again.
            reset();

            return false;
        }

    };


    MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            onPlaybackCompleted();
            // onPrepared resets completionCount with play-when-ready, so only the first completion
            // after such a start reaches the callbacks.
            if (completionCount == 0) {

                for (PlaybackCallback callback : PlayerController.getCallbacks().values()) {
                    if(callback != null){
                        callback.onPlaybackStopped(MediaPlayerWrapper.this);
                    }

                }
                completionCount++;
            }
        }
    };

    MediaPlayer.OnBufferingUpdateListener bufferingListener = new OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
            // Buffer percent is forwarded only while play-when-ready is set.
            if(isPlayWhenReady()){

                for (PlaybackCallback callback : PlayerController.getCallbacks().values()) {
                    if(callback != null){
                        callback.onBufferedPercentChanged(MediaPlayerWrapper.this, percent);
                    }
                }
            }
        }
    };

    MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mediaPlayer) {
            // Must be set before start() and pause() below, which do nothing while prepared is
            // false.
            prepared = true;
            if(isPlayWhenReady()){

                setStopRequested(false);
                start();
                // A pause recorded by an earlier prepare without play-when-ready takes effect right
                // after the start.
                if(isPauseOnStart()){
                    pause();
                }
                for (PlaybackCallback callback : PlayerController.getCallbacks().values()) {
                    if(callback != null){
                        callback.onPlaybackStarted(MediaPlayerWrapper.this);
                    }
                }

                completionCount = 0;

            }else{
                // Nothing is started here. setPauseOnStart(true) makes the next prepare with
                // play-when-ready pause right after it starts.
                setStopRequested(false);
                setPauseOnStart(true);
            }

        }
    };

    public MediaPlayerWrapper() {
        super();
        // Routes playback to the music audio stream.
        setAudioStreamType(AudioManager.STREAM_MUSIC);
    }

    @Override
    public boolean isPlaying() {
        // The platform call can throw in some states; any exception is reported as not playing.
        try {
            return super.isPlaying();
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void setWakeMode(Context context, int mode) {
        super.setWakeMode(context, mode);
    }

    @Override
    public void load(Context context, String dataSource) {
        // The listeners stay detached through the stop and reset below and are reattached only
        // after the new source is set.
        setOnCompletionListener(null);
        setOnPreparedListener(null);
        setOnErrorListener(null);
        setOnInfoListener(null);
        setOnBufferingUpdateListener(null);
        setOnSeekCompleteListener(null);
        this.prepared = false;
        this.dataSource = dataSource;
        try {
            // The current playback is stopped first only when PlayerStatus says not to keep
            // playing; the reset below runs either way.
            if(!PlayerStatus.getInstance(context).shouldKeepPlaying() && isPlaying()) {
                stop();
            }
            // The player is reset, appContext captured and the new source set on every load; the
            // play-when-ready flag only decides whether onPrepared starts playback.
            reset();
            appContext = context.getApplicationContext();
            setDataSource(this.dataSource);

            // Set listeners
            setOnErrorListener(errorListener);
            setOnInfoListener(infoListener);
            setOnPreparedListener(preparedListener);
            setOnCompletionListener(completionListener);
            setOnBufferingUpdateListener(bufferingListener);
            setOnSeekCompleteListener(new OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(MediaPlayer mp) {

                }
            });

            // Returns at once; onPrepared or onError fires later.
            prepareAsync();

        } catch (IllegalStateException e) {
            if(errorListener != null) {
                errorListener.onError(this, -1000, 0);
            }
        } catch (Exception e) {
            if(errorListener != null) {
                errorListener.onError(this, -1001, 0);
            }
        }
    }

    @Override
    public int getDuration() {
        // Returns 0 before preparation finishes or if the platform call throws.
        if(prepared) {
            try {
                return super.getDuration();
            } catch (Exception e) {
                return 0;
            }
        }else{
            return 0;
        }
    }

    @Override
    public int getCurrentPosition() {
        if(prepared) {
            try {
                return super.getCurrentPosition();
            } catch (Exception e) {
                return 0;
            }
        }else{
            return 0;
        }
    }

    @Override
    public void setVolume(float left, float right) {
        if(prepared) {
            try {
                super.setVolume(left, right);
            } catch (IllegalStateException e) {

            }
        }
    }

    @Override
    public void seekTo(int msec) {
        if(prepared) {
            try {
                super.seekTo(msec);
            } catch (IllegalStateException e) {

            }
        }
    }

    @Override
    public void reset() {
        // Cleared before super.reset, so it stays false even when reset throws.
        this.prepared = false;
        try {
            super.reset();
        } catch (Exception e) {

        }
    }

    @Override
    public void pause() {
        if(prepared) {
            try {
                super.pause();
            } catch (IllegalStateException e) {

            }
        }
    }

    @Override
    public void stop() {
        if(prepared) {
            try {
                super.stop();
            } catch (IllegalStateException e) {

            }
        }
    }

    @Override
    public void start() {
        // Ignored until prepared, so a start requested during prepareAsync has no effect.
        if(prepared) {
            try {
                super.start();
                onPlaybackStarted();

            } catch (IllegalStateException e) {

            }
        }
    }


    /**
     * Keeps the CPU awake while playing.
     *
     * @param context
     */

    @Override
    public void init(Context context) {
        // The platform player holds a partial wake lock while playing, which needs the WAKE_LOCK
        // permission.
        setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK);
    }

    /**
     * Nothing to release here, because the lock set up by init is held and freed by MediaPlayer
     * itself.
     */
    @Override
    public void releaseWakeLock() {

    }

    @Override
    public boolean isPauseOnStart() {
        return pauseOnStart;
    }

    @Override
    public void setPauseOnStart(boolean pauseOnStart) {
        this.pauseOnStart = pauseOnStart;
    }

    @Override
    public boolean isStopRequested() {
        return stopRequested;
    }

    @Override
    public boolean isReady() {
        return active;
    }

    @Override
    public int getBufferedPercentage() {
        // Always 0; buffer progress arrives only through the buffering listener.
        return 0;
    }

    @Override
    public void setStopRequested(boolean stopRequested) {
        this.stopRequested = stopRequested;
    }

    public boolean isPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
    }

    private void onPlaybackStarted() {

    }

    private void onPlaybackCompleted() {

    }



}
