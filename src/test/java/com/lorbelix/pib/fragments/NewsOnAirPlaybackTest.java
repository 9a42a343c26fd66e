/*
 * Drives the News On Air screen and the music service together. openNewsOnAir opens the screen and
 * builds PIBMusicService, and tap clicks a row. Robolectric does not deliver started services, so
 * runCommand passes the app's latest service intent to that controller. Every control (play/pause,
 * seek, next, previous, stop) therefore needs a runCommand call before the player is checked.
 * stopService destroys the controller after each test. The last test loads MediaPlayerWrapper
 * alone against ShadowMediaPlayer.
 */
package com.lorbelix.pib.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lorbelix.pib.R;
import com.lorbelix.pib.StandInSites;
import com.lorbelix.pib.activities.PIBActivity;

import java.time.Duration;

import lib.player.MediaPlayerWrapper;
import lib.player.PlayerManager;
import lib.player.services.PIBMusicService;
import lib.player.util.PlayerController;
import lib.player.util.PlayerStatus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class NewsOnAirPlaybackTest {

    /** Two minutes: the stand-in server's mp3 at the player stand-in's nominal bitrate. */
    static final int BULLETIN_MS = 120000;

    /**
     * The controller is kept so a test can take the activity through pause, stop and destroy.
     */
    private ActivityController<PIBActivity> screen;
    private PIBActivity activity;
    /**
     * This is reassigned in the stop test, where the service is destroyed and built again.
     */
    private ServiceController<PIBMusicService> service;

    @Before
    public void openNewsOnAir() throws Exception {
        StandInSites.start();
        screen = Robolectric.buildActivity(PIBActivity.class).setup();
        activity = screen.get();
        activity.handleNavigationItem(R.id.navigation_item_news_on_air);
        idle();
        service = Robolectric.buildService(PIBMusicService.class).create();
    }

    @After
    public void stopService() {
        service.destroy();
    }

    @Test
    public void stationPlaysInTheMiniPlayer() throws Exception {
        tap(0, 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.playerLayout).getVisibility());
        assertEquals("Vividh Bharati", title());
        assertTrue(PlayerManager.getPlayer().isPlaying());
        assertTrue(StandInSites.waitFor(() -> PlayerStatus.getInstance(activity).isPlaying()));
        // A station has no length, so the seek bar's maximum stays 0.
        assertEquals(0, ((SeekBar) activity.findViewById(R.id.seekBar)).getMax());
        // While playing, the button must show the pause icon, read from the resource id the
        // drawable was created from.
        assertEquals(android.R.drawable.ic_media_pause,
                shadowOf(((ImageView) activity.findViewById(R.id.playPause)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void bulletinGetsItsLengthSeeksAndEndsByItself() throws Exception {
        tap(1, 0);
        final SeekBar seekBar = activity.findViewById(R.id.seekBar);
        assertTrue(StandInSites.waitFor(() -> seekBar.getMax() == BULLETIN_MS));

        // Each playPause click only sends an intent, which runCommand then delivers. The first
        // click pauses and the second resumes.
        activity.findViewById(R.id.playPause).performClick();
        runCommand(service);
        assertFalse(PlayerManager.getPlayer().isPlaying());
        activity.findViewById(R.id.playPause).performClick();
        runCommand(service);
        assertTrue(PlayerManager.getPlayer().isPlaying());

        // Setting progress alone does not seek. The seek happens when the listener's
        // onStopTrackingTouch runs, after which the position must be at least 90000 ms.
        seekBar.setProgress(90000);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        runCommand(service);
        assertTrue(PlayerManager.getPlayer().getCurrentPosition() >= 90000);

        // From 90000 ms of a 120000 ms bulletin, 30 seconds remain, so 31 seconds of main-looper
        // time runs past the end. The mini player hides and the status shows nothing playing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals(View.GONE, activity.findViewById(R.id.playerLayout).getVisibility());
        assertFalse(PlayerStatus.getInstance(activity).isPlaying());
    }

    @Test
    public void aClosedScreenStopsFollowingThePlayingBulletin() throws Exception {
        tap(1, 0);
        final SeekBar seekBar = activity.findViewById(R.id.seekBar);
        assertTrue(StandInSites.waitFor(() -> seekBar.getMax() == BULLETIN_MS));
        // After the screen is destroyed the player keeps playing, but the seek bar must stop
        // moving: its progress is unchanged three seconds later.
        screen.pause().stop().destroy();
        int progress = seekBar.getProgress();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(PlayerManager.getPlayer().isPlaying());
        assertEquals(progress, seekBar.getProgress());
    }

    @Test
    public void nextAndPreviousShowTheirTitlesAndPlayWorksAfterStop() throws Exception {
        tap(0, 0);
        // A second station row is tapped while the first plays. playPrevious and playNext then
        // move between these two.
        tap(0, 1);
        assertEquals("FM Gold Delhi", title());
        PlayerController.playPrevious(activity);
        runCommand(service);
        assertEquals("Vividh Bharati", title());
        PlayerController.playNext(activity);
        runCommand(service);
        assertEquals("FM Gold Delhi", title());

        PlayerController.stop(activity);
        runCommand(service);
        assertFalse(PlayerStatus.getInstance(activity).isPlaying());
        // The service stopped itself; Android destroys it and starts a new one for the next command.
        service.destroy();
        // Two seconds are idled so that any callbacks the stopped player left queued would fall
        // due before the queue is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Nothing of the stopped player is left to run.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
        // A fresh controller takes the next command. Play must then resume with the station last
        // shown, FM Gold Delhi.
        service = Robolectric.buildService(PIBMusicService.class).create();
        activity.findViewById(R.id.playPause).performClick();
        runCommand(service);
        assertTrue(StandInSites.waitFor(() -> PlayerStatus.getInstance(activity).isPlaying()));
        assertEquals("FM Gold Delhi", title());
    }

    @Test
    public void theFrameworkPlayerPreparesABulletinLoadedWithoutPlayWhenReady() {
        String url = "http://newsonair.nic.in/writereaddata/audio/nsd-english-4201.mp3";
        // The MediaInfo gives the URL a duration of BULLETIN_MS and no preparation delay, so the
        // framework player prepares it on the next idle.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(BULLETIN_MS, 0));
        MediaPlayerWrapper player = new MediaPlayerWrapper();
        // load is called without a play request. After the idle, the duration is known and nothing
        // plays.
        player.load(activity, url);
        idle();
        assertEquals(BULLETIN_MS, player.getDuration());
        assertFalse(player.isPlaying());
    }

    /** Taps a row of a tab (0 the stations, 1 the bulletins) once it is loaded, and plays it. */
    private void tap(final int tab, int row) throws Exception {
        NewsOnAirFragment list = null;
        for (Fragment fragment : activity.getCurrentFragment().getChildFragmentManager().getFragments()) {
            // If several fragments match, the last one wins. If none matches, list stays null and
            // the lookup below fails.
            if (fragment instanceof NewsOnAirFragment && fragment.getArguments().getInt("position") == tab) {
                list = (NewsOnAirFragment) fragment;
            }
        }
        final RecyclerView rows = list.rootView.findViewById(R.id.recyclerView);
        // Rows arrive asynchronously, so the wait needs an adapter holding more items than the row
        // index.
        assertTrue(StandInSites.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > row));
        // The holder is built with the row's own view type and bound by hand, so rows that are not
        // laid out can still be clicked.
        RecyclerView.ViewHolder holder = rows.getAdapter().createViewHolder(rows, rows.getAdapter().getItemViewType(row));
        rows.getAdapter().bindViewHolder(holder, row);
        holder.itemView.performClick();
        runCommand(service);
    }

    private String title() {
        return ((TextView) activity.findViewById(R.id.playerText)).getText().toString();
    }

    /**
     * Hands the service the last command intent the app sent it, as Android would.
     */
    static void runCommand(ServiceController<PIBMusicService> service) {
        Intent command = null;
        Intent intent;
        // The loop drains every queued service intent. Older intents and those for other services
        // are dropped, and only the latest one for PIBMusicService is delivered.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (PIBMusicService.class.getName().equals(intent.getComponent().getClassName())) {
                command = intent;
            }
        }
        assertNotNull(command);
        service.withIntent(command).startCommand(0, 1);
        // Idling afterwards lets the main-thread work posted by the command run before the caller
        // checks the result.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
