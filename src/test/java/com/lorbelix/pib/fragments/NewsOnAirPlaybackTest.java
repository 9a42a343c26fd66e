package com.lorbelix.pib.fragments;

import static org.junit.Assert.assertEquals;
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

import com.google.android.exoplayer.StandInExoPlayer;
import com.lorbelix.pib.R;
import com.lorbelix.pib.activities.PIBActivity;

import lib.player.PlayerManager;
import lib.player.services.PIBMusicService;
import lib.player.util.PlayerConstants;
import lib.player.util.PlayerStatus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class NewsOnAirPlaybackTest {

    private PIBActivity activity;
    private ServiceController<PIBMusicService> service;

    @Before
    public void tapTheFirstStation() {
        activity = Robolectric.buildActivity(PIBActivity.class).setup().get();
        activity.handleNavigationItem(R.id.navigation_item_news_on_air);
        idle();
        NewsOnAirFragment stations = null;
        for (Fragment fragment : activity.getCurrentFragment().getChildFragmentManager().getFragments()) {
            if (fragment instanceof NewsOnAirFragment && fragment.getArguments().getInt("position") == 0) {
                stations = (NewsOnAirFragment) fragment;
            }
        }
        RecyclerView list = stations.rootView.findViewById(R.id.recyclerView);
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(0));
        adapter.bindViewHolder(row, 0);
        row.itemView.performClick();

        service = Robolectric.buildService(PIBMusicService.class).create();
        runCommand();
    }

    @After
    public void stopService() {
        service.destroy();
    }

    @Test
    public void stationPlaysInTheMiniPlayer() {
        assertEquals(View.VISIBLE, activity.findViewById(R.id.playerLayout).getVisibility());
        assertEquals("Vividh Bharati", ((TextView) activity.findViewById(R.id.playerText)).getText().toString());
        assertTrue(PlayerManager.getService().isPlaying());
        assertTrue(PlayerStatus.getInstance(activity).isPlaying());
        assertEquals(android.R.drawable.ic_media_pause,
                shadowOf(((ImageView) activity.findViewById(R.id.playPause)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void playPauseSeekAndCompletion() {
        activity.findViewById(R.id.playPause).performClick();
        runCommand();
        assertTrue(!PlayerManager.getService().isPlaying());

        activity.findViewById(R.id.playPause).performClick();
        runCommand();
        assertTrue(PlayerManager.getService().isPlaying());

        SeekBar seekBar = activity.findViewById(R.id.seekBar);
        seekBar.setMax(600000);
        seekBar.setProgress(90000);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        runCommand();
        assertTrue(PlayerManager.getService().getDuration2() >= 90000);

        StandInExoPlayer.getLastCreated().endPlayback();
        idle();
        assertEquals(View.GONE, activity.findViewById(R.id.playerLayout).getVisibility());
        assertTrue(!PlayerStatus.getInstance(activity).isPlaying());
    }

    /**
     * Hands the service the last command intent the app sent it, as Android would.
     */
    private void runCommand() {
        Intent command = null;
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (PIBMusicService.class.getName().equals(intent.getComponent().getClassName())) {
                command = intent;
            }
        }
        assertNotNull(command);
        service.withIntent(command).startCommand(0, 1);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
