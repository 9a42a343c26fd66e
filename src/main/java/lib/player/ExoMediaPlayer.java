/*
 * Wraps a StreamPlayer behind the PlayerControls interface and passes its events to every callback
 * registered in PlayerController. load() releases any previous player and picks a source builder
 * from the URI's last path segment. openPlayer() then builds a new StreamPlayer, seeks it to the
 * saved position and prepares it, registering this object as state listener and a
 * PlaybackEventHandler as listener, debug and error listener. onStateChanged drives the rest: the
 * first READY after a load calls startPlayer, which reports the start and begins a once-a-second
 * buffered-percent poll, and ENDED reports a stop once per start. onPlaybackError rebuilds the
 * player in place for a behind-live-window failure and reports every other failure through
 * notifyError.
 */
package lib.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.exoplayer.BehindLiveWindowException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecUtil;
import com.google.android.exoplayer.ParserException;
import com.google.android.exoplayer.audio.AudioTrack;
import com.google.android.exoplayer.extractor.ExtractorSampleSource;
import com.google.android.exoplayer.upstream.FileDataSource;
import com.google.android.exoplayer.upstream.HttpDataSource;

import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import lib.player.api.PlayerControls;
import lib.player.engine.DashSource;
import lib.player.engine.ExtractorSource;
import lib.player.engine.HlsSource;
import lib.player.engine.PlaybackEventHandler;
import lib.player.engine.SmoothDrmConfig;
import lib.player.engine.SmoothStreamingSource;
import lib.player.engine.StreamPlayer;
import lib.player.engine.WidevineProxyProvider;
import lib.player.util.DeviceUtils;
import lib.player.util.PlaybackCallback;
import lib.player.util.PlayerController;

/**
 * Main Exoplayer a mediaplayer drop in replacement.
 *
 * <p>
 * Picks the source by the extension of the URL
 *
 * <ul>
 * <li>DASH</li>
 * <li>HLS</li>
 * <li>Smooth Streaming</li>
 * <li>Other files through an extractor</li>
 *
 * </ul>
 *
 */


public class ExoMediaPlayer implements StreamPlayer.StateListener, PlayerControls {

    /**
     * Shared by all instances; the static block below sets its policy once, when the class loads.
     */
    private static final CookieManager cookieManager = new CookieManager();

    /**
     * Null whenever no source is open; most getters then fall back to positionMs or 0, and control
     * calls do nothing.
     */
    private StreamPlayer exoPlayer;
    private PlaybackEventHandler analyticsListener;
    private Context context;
    /**
     * Set when a new player is built and again after any playback error, so the next openPlayer
     * call runs prepare() once more.
     */
    private boolean needsPrepare;
    /**
     * Position in ms used while no player exists: load sets it to 0, releaseExoPlayer saves the
     * live position into it, and openPlayer seeks a newly built player to it.
     */
    private long positionMs;
    public boolean ready = false;

    private Uri sourceUri;
    /**
     * Result of inferContentType (0 DASH, 1 Smooth Streaming, 2 HLS, 3 other); it selects the
     * builder in createSourceForType.
     */
    private int sourceType;

    /**
     * Passed to WidevineProxyProvider for DASH sources only; load sets it to "-1".
     */
    private String bandwidthHint;
    private String sourceUrl = null;

    /**
     * Gates onPlaybackStopped to one report per start: startPlayer sets it to 0 and
     * onPlaybackEnded raises it to 1.
     */
    private int completionCount = 0;
    /**
     * The caller's intent, set through setPlayWhenReady; load hands it to openPlayer, and
     * startPlayer and notifyBuffering read it instead of the StreamPlayer's own flag.
     */
    private boolean playWhenReady = false;
    private boolean pauseOnStart = false;
    private boolean stopRequested = false;
    /**
     * Cleared by load and set by startPlayer, so only the first READY state after a load starts
     * playback.
     */
    private boolean startedPlayback = false;
    private boolean looping = false;


    static {
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }


    /**
     * A Handler built with no Looper argument binds to the constructing thread's Looper, so this
     * object must be created on a Looper thread; the buffer poll runs there.
     */
    private final Handler mainHandler = new Handler();

    /**
     * Each non-null registered callback receives this instance as the player, with event and
     * errorReason passed through; the result is always false. For example, a 403 response arrives
     * here as event 403 and reason 403.
     */
    public boolean notifyError(ExoMediaPlayer player, int event, int errorReason) {
        for (PlaybackCallback callback : PlayerController.getCallbacks().values()) {
            if(callback != null){
                callback.onPlaybackError(ExoMediaPlayer.this, event, errorReason);
            }
        }
        return false;
    }

    /**
     * Called from onStateChanged on STATE_ENDED; repeated ENDED states after one start give a
     * single onPlaybackStopped until startPlayer resets completionCount.
     */
    public void onPlaybackEnded() {
        onPlaybackCompleted();
        if (completionCount == 0) {

            for (PlaybackCallback callback : PlayerController.getCallbacks().values()) {
                if(callback != null){
                    callback.onPlaybackStopped(ExoMediaPlayer.this);
                }

            }
            completionCount++;
        }
    }

    /**
     * Polls the buffered percent every 1000 ms and re-posts itself until it reaches 100 or the
     * player is released. Clearing first keeps only one poll pending, but it also drops any other
     * message queued on mainHandler.
     */
    private void scheduleProgressUpdates(){

        Runnable uiRunnable = new Runnable() {
            @Override
            public void run() {
                int percent = getBufferedPercentage();
                notifyBuffering(percent);
                // After a release getBufferedPercentage returns 0, so the null check is what ends
                // the loop once the player is gone.
                if(percent < 100 && exoPlayer != null) {
                    scheduleProgressUpdates();
                }else{
                    mainHandler.removeCallbacksAndMessages(null);
                }

            }
        };
        mainHandler.removeCallbacksAndMessages(null);
        mainHandler.postDelayed(uiRunnable, 1000);
    }

    /**
     * Drops the update unless the stored play-when-ready flag is set.
     */
    public void notifyBuffering(final int percent){
        if(isPlayWhenReady()){
            for (PlaybackCallback callback : PlayerController.getCallbacks().values()) {
                if(callback != null){
                    callback.onBufferedPercentChanged(ExoMediaPlayer.this, percent);
                }
            }
        }
    }

    /**
     * Runs only from the first READY state after a load. With play-when-ready it clears the stop
     * request, applies a recorded pause, tells callbacks playback started and resets
     * completionCount; without it, it only records pauseOnStart.
     */
    public void startPlayer(){
        startedPlayback = true;
        if(isPlayWhenReady()){
            onPlaybackStarted();

            setStopRequested(false);
            // A pause recorded by an earlier prepare without play-when-ready takes effect right after
            // the start.
            if(isPauseOnStart()){
                pausePlayer();
            }
            for (PlaybackCallback callback : PlayerController.getCallbacks().values()) {
                if(callback != null){
                    callback.onPlaybackStarted(ExoMediaPlayer.this);
                }
            }

            // Resetting lets the next ENDED state report a stop again.
            completionCount = 0;

        }else{
            // Records a pause so the next start with play-when-ready pauses immediately.
            setStopRequested(false);
            setPauseOnStart(true);
        }

        // Polling starts in both branches, though notifyBuffering forwards nothing while
        // play-when-ready is off.
        scheduleProgressUpdates();
    }


    @Override
    public boolean isPlaying() {
        // Counts as playing only when play-when-ready is on and the state is preparing, buffering
        // or ready.
        if(exoPlayer != null) {
            if (exoPlayer.getPlayWhenReady()) {
                int playbackState = exoPlayer.getPlaybackState();
                // buffering, preparing or ready
                if (playbackState == ExoPlayer.STATE_BUFFERING ||
                        playbackState == ExoPlayer.STATE_PREPARING || playbackState == ExoPlayer.STATE_READY) {
                    return true;
                }

            }
        }

        return false;
    }

    @Override
    public void load(Context context, String dataSource) {
        // The application context is kept because the source builders and the network checks in
        // onPlaybackError use it after this call returns.
        this.context = context.getApplicationContext();
        startedPlayback = false;
        // Releasing saves the old player's position into positionMs, and the next line overwrites
        // it so the new source starts at 0.
        releaseExoPlayer();
        positionMs = 0;
        sourceUrl = dataSource;
        sourceUri = Uri.parse(sourceUrl);
        // No explicit extension is passed, so only the URI's last path segment decides the type.
        sourceType = inferContentType(sourceUri, null);
        bandwidthHint = "-1";
        // Builds, seeks to 0 and prepares the new player; startPlayer follows when the READY state
        // arrives.
        openPlayer(playWhenReady);

    }

    @Override
    public int getCurrentPosition() {
        return (int) getPlaybackPosition();
    }

    public int getDurationFromPlayer() {
        if(exoPlayer != null){
            return (int) exoPlayer.getDuration();
        }else{
            return 0;
        }

    }

    @Override
    public int getDuration() {
        return (int) getDurationFromPlayer();
    }

    /**
     * Returns the position saved by releaseExoPlayer, or 0 after load, while no player exists; the
     * player's long value is cast to int.
     */
    public int getPlaybackPosition(){
        if(exoPlayer != null){
            return (int) exoPlayer.getCurrentPosition();
        }else{
            return (int)positionMs;
        }
    }

    @Override
    public int getBufferedPercentage() {
        return getBufferPercentage();
    }

    public int getBufferPercentage() {
        if(exoPlayer != null){
            return exoPlayer.getBufferedPercentage();
        }else{
            return 0;
        }
    }

    @Override
    public void setVolume(float left, float right) {

        if(exoPlayer != null){
            exoPlayer.setVolume(1, left);
        }

    }

    @Override
    public void seekTo(int seek) {
        seekToPosition(seek);
    }

    public void seekToPosition(int position){
        if(exoPlayer != null){
            // With no player the seek is ignored and positionMs is left unchanged.
            exoPlayer.seekTo(position);
        }

    }

    /**
     * Pause current the player.
     */

    public void pausePlayer(){
        if(exoPlayer != null) {
            // Only the StreamPlayer's flag is cleared; the stored playWhenReady field keeps its
            // value.
            exoPlayer.setPlayWhenReady(false);
        }
    }

    /**
     * Stop current player.
     */

    public void stopPlayer(){
        // The current position is saved into positionMs, but a later load resets it to 0.
        releaseExoPlayer();
    }

    /**
     * Resuming current player.
     */

    public void resumePlayer(){
        // start() maps here, so with no player nothing happens and no player is created.
        if(exoPlayer != null) {
            exoPlayer.setPlayWhenReady(true);
            onPlaybackStarted();
        }
    }

    @Override
    public void init(Context context) {
        // The first call creates a partial wake lock that is not reference-counted, and it is
        // acquired only if not held. Repeated init calls therefore hold it once, and one
        // releaseWakeLock frees it.
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (wakeLock == null) {
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, ExoMediaPlayer.class.getName());
            wakeLock.setReferenceCounted(false);
        }

        if (!wakeLock.isHeld()) {
            wakeLock.acquire();
        }
    }

    @Override
    public void stop() {
        stopPlayer();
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
        return ready;
    }

    @Override
    public void setStopRequested(boolean stopRequested) {
        this.stopRequested = stopRequested;
    }

    @Override
    public boolean isLooping() {
        return looping;
    }

    @Override
    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public boolean isPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
    }

    @Override
    public void start() {
        resumePlayer();
    }

    @Override
    public void release() {
        releaseWakeLock();
        releaseExoPlayer();
    }

    @Override
    public void pause() {
        pausePlayer();
    }

    @Override
    public void releaseWakeLock() {
        // Nulling the field makes the next init create a fresh lock.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    /**
     * Every builder gets the application context, the device user agent and the source URI. For
     * example, a last segment "master.m3u8" gives type 2 and an HlsSource. A value outside 0 to 3
     * throws IllegalStateException, which inferContentType never returns.
     */
    private StreamPlayer.RendererBuilder createSourceForType() {
        String userAgent = DeviceUtils.getUserAgent();
        switch (sourceType) {
            case 1:
                return new SmoothStreamingSource(context, userAgent, sourceUri.toString(), new SmoothDrmConfig());
            case 0:
                return new DashSource(context, userAgent, sourceUri.toString(), new WidevineProxyProvider(bandwidthHint));
            case 2:
                return new HlsSource(context, userAgent, sourceUri.toString());
            case 3:
                return new ExtractorSource(context, userAgent, sourceUri);
            default:
                throw new IllegalStateException("Unsupported type: " + sourceType);
        }
    }

    /**
     * A player is built only when none exists, and prepare runs only while needsPrepare is set.
     * Calling this again on a live, prepared player therefore only updates its play-when-ready
     * flag.
     */
    private void openPlayer(boolean playWhenReady) {
         if (exoPlayer == null) {

            exoPlayer = new StreamPlayer(createSourceForType());
            exoPlayer.addListener(this);
            // Seeking before prepare makes a rebuilt player resume from the position saved by
            // releaseExoPlayer.
            exoPlayer.seekTo(positionMs);
            needsPrepare = true;
            // Each player gets its own analytics session, which releaseExoPlayer ends.
            analyticsListener = new PlaybackEventHandler();
            analyticsListener.startSession();
            exoPlayer.addListener(analyticsListener);
            exoPlayer.setDebugListener(analyticsListener);
            exoPlayer.setErrorListener(analyticsListener);
        }
        if (needsPrepare) {
            exoPlayer.prepare();
            needsPrepare = false;
        }
        exoPlayer.setPlayWhenReady(playWhenReady);



    }

    private void releaseExoPlayer() {
        if (exoPlayer != null) {
            // The position must be read before release, because positionMs is the only record of
            // it afterwards.
            positionMs = exoPlayer.getCurrentPosition();
            exoPlayer.release();
            exoPlayer = null;
            analyticsListener.endSession();
            analyticsListener = null;
        }
    }

    /**
     * Empty hook, called on each start and on each resume.
     */
    private void onPlaybackStarted() {

    }

    /**
     * Empty hook, called on each ENDED state before the stop report.
     */
    private void onPlaybackCompleted() {

    }


    // StreamPlayer.StateListener events.

    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState) {
        String text = "playWhenReady=" + playWhenReady + ", playbackState=";
        switch (playbackState) {
            case ExoPlayer.STATE_BUFFERING:
                text += "buffering";
                break;
            case ExoPlayer.STATE_ENDED:
                text += "ended";
                onPlaybackEnded();
                break;
            case ExoPlayer.STATE_IDLE:
                text += "idle";
                break;
            case ExoPlayer.STATE_PREPARING:
                text += "preparing";
                break;
            case ExoPlayer.STATE_READY:
                text += "ready";
                // Only the first READY after a load starts playback; later READY states, such as
                // those after buffering or a seek, are only logged.
                if(!startedPlayback) {
                    startPlayer();
                }

                break;
            default:
                text += "unknown";
                break;
        }


        Log.d("PibMediaPlayer", "State is " + text);
    }

    @Override
    public void onPlaybackError(Exception e) {

        // Makes the next openPlayer call on this player prepare it again.
        needsPrepare = true;
        String msg = e.getMessage();
        Throwable err = e.getCause();
        // HTTP response codes are looked for on the cause first and then on the exception itself.
        // 403 and 302 are reported with the code as both event and reason and end here; any other
        // code becomes "Server-<code>".
        if(err instanceof HttpDataSource.InvalidResponseCodeException){
            HttpDataSource.InvalidResponseCodeException invalidResponseCodeException = (HttpDataSource.InvalidResponseCodeException)err;
            if(invalidResponseCodeException.responseCode == 403 || invalidResponseCodeException.responseCode == 302){
                notifyError(null, invalidResponseCodeException.responseCode, invalidResponseCodeException.responseCode);
                return;
            }
            msg = "Server-"+invalidResponseCodeException.responseCode;
        }else if(e instanceof HttpDataSource.InvalidResponseCodeException){
            HttpDataSource.InvalidResponseCodeException cause = (HttpDataSource.InvalidResponseCodeException) e;
            if(cause.responseCode == 403 || cause.responseCode == 302){
                notifyError(null, cause.responseCode, cause.responseCode);
                return;
            }
            msg = "Server-"+cause.responseCode;
        }
        else if(err instanceof HttpDataSource.HttpDataSourceException) {
            msg = "Network Failure";
            if(getPlaybackPosition() <= 0){
                msg += " - Start";
            }else{
                msg += " - Between";
            }

            if(!DeviceUtils.isNetworkAvailable(context)){
                msg += " - No Internet";
            }
        }
        else if(err instanceof UnknownHostException){
            msg = "Network Failure";
            if(getPlaybackPosition() <= 0){
                msg += " - Start";
            }else{
                msg += " - Between";
            }

            if(!DeviceUtils.isNetworkAvailable(context)){
                msg += " - No Internet";
            }
        }
        else if(err instanceof SocketException){

            msg = "Network Failure";
            if(getPlaybackPosition() <= 0){
                msg += " - Start";
            }else{
                msg += " - Between";
            }

            if(!DeviceUtils.isNetworkAvailable(context)){
                msg += " - No Internet";
            }
        }
        else if(err instanceof SocketTimeoutException){

            msg = "Network Failure";
            if(getPlaybackPosition() <= 0){
                msg += " - Start";
            }else{
                msg += " - Between";
            }

            if(!DeviceUtils.isNetworkAvailable(context)){
                msg += " - No Internet";
            }

        }
        else if(err instanceof FileDataSource.FileDataSourceException){
            msg = "Media Player - "+e.getMessage();
        }
        else if(err instanceof AudioTrack.InitializationException){
            msg = "Media Player - "+e.getMessage();
        }
        else if(err instanceof ExtractorSampleSource.UnrecognizedInputFormatException){
            msg = "Encoding Issue";
            if(getPlaybackPosition() <= 0){
                msg += " - Start";
            }else{
                msg += " - Between";
            }

            if(!DeviceUtils.isNetworkAvailable(context)){
                msg += " - No Internet";
            }

            msg += " - "+e.getMessage();

        }
        else if(err instanceof MediaCodecUtil.DecoderQueryException){
            msg = "Encoding Issue";
            if(getPlaybackPosition() <= 0){
                msg += " - Start";
            }else{
                msg += " - Between";
            }

            if(!DeviceUtils.isNetworkAvailable(context)){
                msg += " - No Internet";
            }

            msg += " - "+e.getMessage();

        }
        else if(err instanceof BehindLiveWindowException){

            boolean playWhenReady = exoPlayer.getPlayWhenReady();
            releaseExoPlayer();
            openPlayer(playWhenReady);
            return;
        }
        else if(err instanceof IllegalStateException || e instanceof IllegalStateException){
            msg = "Media Player - "+e.getMessage();
        }

        // Every path that did not return ends here and reports -1234 as both event and reason.
        msg = "Buffer not fetched"+" - "+msg;
        notifyError(null, -1234, -1234);
    }

    // 0 = DASH, 1 = Smooth Streaming, 2 = HLS, 3 = other
    private static int inferContentType(Uri uri, String fileExtension) {
        String lastPathSegment = !TextUtils.isEmpty(fileExtension) ? "." + fileExtension
                : uri.getLastPathSegment();
        if (lastPathSegment == null) {
            return 3;
        } else if (lastPathSegment.endsWith(".m3u8")) {
            return 2;
        } else if (lastPathSegment.endsWith(".mpd")) {
            return 0;
        } else if (lastPathSegment.endsWith(".ism")) {
            return 1;
        } else {
            return 3;
        }
    }


    /**
     * Created by init and set back to null by releaseWakeLock.
     */
    private PowerManager.WakeLock wakeLock = null;

}
