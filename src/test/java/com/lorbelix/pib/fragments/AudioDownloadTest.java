/*
 * Follows a News On Air bulletin from its save button through the download service to the offline
 * list, the player and removal. A second test checks that a resumed download whose server sends
 * the whole file ends with only that body. Downloads run only when the test starts
 * FileDownloadService by hand. DownloadManager's status for ID is read at each stage: downloading
 * once queued, completed after the service runs, and 0 after removal. tab finds a pager child
 * fragment by its "position" argument.
 */
package com.lorbelix.pib.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lorbelix.pib.R;
import com.lorbelix.pib.StandInSites;
import com.lorbelix.pib.activities.PIBActivity;
import com.lorbelix.pib.manager.DownloadManager;
import com.lorbelix.pib.manager.FileDownloadService;
import com.lorbelix.pib.manager.PIBSdCardManager;
import com.lorbelix.pib.views.StopDownloadDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import lib.player.services.PIBMusicService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AudioDownloadTest {

    /** The link's digits with those of the bulletin's date, Dec 15, 2025. */
    private static final String ID = "4201152025";

    @Test
    public void bulletinDownloadsIsRenamedListedOfflineAndRemoved() throws Exception {
        StandInSites.start();
        PIBActivity activity = Robolectric.buildActivity(PIBActivity.class).setup().get();
        activity.handleNavigationItem(R.id.navigation_item_news_on_air);
        shadowOf(Looper.getMainLooper()).idle();
        // Tab 1 of the News On Air screen holds the bulletins. Its list fills asynchronously, so
        // the test waits for both rows.
        final RecyclerView feed = tab(activity, 1).rootView.findViewById(R.id.recyclerView);
        assertTrue(StandInSites.waitFor(() -> StandInSites.rows(feed).size() == 2));

        StandInSites.row(feed, 0).itemView.findViewById(R.id.action_save_offline).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        // The click queues the download and opens the rename dialog at once. The dialog is kept
        // and filled in only after the file exists.
        assertEquals(DownloadManager.STATUS_DOWNLOADING, DownloadManager.getInstance().getStatus(ID));
        // Robolectric does not run a started service on its own, so the service is built here and
        // given one start command.
        Robolectric.buildService(FileDownloadService.class).create().startCommand(0, 1);
        assertTrue(StandInSites.waitFor(() -> DownloadManager.getInstance().getStatus(ID) == DownloadManager.STATUS_COMPLETED));
        File file = new File(PIBSdCardManager.getInstance().findFile(ID));
        // The expected length is 64000 / 8 * 120 = 960000 bytes.
        assertEquals(64000 / 8 * 120, file.length());
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The service must have posted a notification under id 1002.
        assertNotNull(shadowOf(notifications).getNotification(1002));

        ((TextView) rename.findViewById(R.id.edtTextPlaylistName)).setText("My morning bulletin");
        rename.findViewById(R.id.saveText).performClick();

        activity.handleNavigationItem(R.id.navigation_item_offline);
        shadowOf(Looper.getMainLooper()).idle();
        // After the switch, getCurrentFragment is the offline screen, and its tab at position 1
        // holds the saved bulletin.
        final RecyclerView offline = tab(activity, 1).rootView.findViewById(R.id.recyclerView);
        assertTrue(StandInSites.waitFor(() -> offline.getAdapter() != null && StandInSites.rows(offline).size() == 1));
        // The row shows the name typed into the rename dialog, not the bulletin's own title.
        assertEquals("My morning bulletin", StandInSites.rows(offline).get(0)[0]);

        // The player service is created before the row is tapped, so runCommand has a controller
        // to hand the play intent to.
        ServiceController<PIBMusicService> player = Robolectric.buildService(PIBMusicService.class).create();
        StandInSites.row(offline, 0).itemView.performClick();
        NewsOnAirPlaybackTest.runCommand(player);
        final SeekBar seekBar = activity.findViewById(R.id.seekBar);
        assertTrue(StandInSites.waitFor(() -> seekBar.getMax() == NewsOnAirPlaybackTest.BULLETIN_MS));
        assertEquals("My morning bulletin", ((TextView) activity.findViewById(R.id.playerText)).getText().toString());
        // Destroying the player service keeps its playback out of the removal steps below.
        player.destroy();

        // On a row that is already saved, the save button opens StopDownloadDialog rather than a
        // new download. Its stop button deletes the file, drops the row and resets the status.
        StandInSites.row(offline, 0).itemView.findViewById(R.id.action_save_offline).performClick();
        Dialog stop = ShadowDialog.getLatestDialog();
        assertTrue(stop instanceof StopDownloadDialog);
        stop.findViewById(R.id.dialog_button_stop).performClick();
        assertEquals(0, StandInSites.rows(offline).size());
        assertFalse(file.exists());
        assertEquals(0, DownloadManager.getInstance().getStatus(ID));
    }

    @Test
    public void aResumeThatTheServerAnswersWholeKeepsOnlyTheWholeBody() throws Exception {
        StandInSites.start();
        String url = "http://pib.nic.in/images/infographics/4101.png";
        // A 100-byte partial file named after the id with a .tmp suffix is left in the download
        // directory, so downloadFile finds an earlier attempt to resume.
        File dir = new File(PIBSdCardManager.getInstance().getDownloadDir(PIBSdCardManager.STORAGE_TYPE.SD_CARD));
        dir.mkdirs();
        Files.write(new File(dir, "4101.tmp").toPath(), new byte[100]);
        FileDownloadService service = Robolectric.buildService(FileDownloadService.class).create().get();
        // downloadFile is called directly here, outside startCommand, so the service's downloading
        // flag is set by hand first.
        FileDownloadService.setDownloading(true);

        assertEquals(DownloadManager.DownloadHTTPStatus.SUCCESS, service.downloadFile(url, "4101"));
        byte[] whole;
        // The whole body is fetched again separately for a byte-for-byte comparison. The saved
        // file must not keep the 100 leftover bytes in front of it.
        try (InputStream in = new URL(url).openStream()) {
            whole = in.readAllBytes();
        }
        assertArrayEquals(whole, Files.readAllBytes(new File(dir, "4101").toPath()));
    }

    private static BaseFragment tab(PIBActivity activity, int position) {
        for (Fragment fragment : activity.getCurrentFragment().getChildFragmentManager().getFragments()) {
            // Fragments without arguments are skipped. If no fragment matches, the AssertionError
            // names the missing position.
            if (fragment.getArguments() != null && fragment.getArguments().getInt("position") == position) {
                return (BaseFragment) fragment;
            }
        }
        throw new AssertionError("no tab " + position);
    }
}
