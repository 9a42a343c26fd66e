/*
 * Tracks story downloads through a lazily created singleton that wraps a NewsOnAirCache store and
 * keeps an in-memory map from numeric story id to status code. The map is loaded from the store
 * and then updated as stories are queued, taken, given a result or deleted. queueDownload saves a
 * story, starts FileDownloadService and sends a local broadcast. stopDownloadService stops that
 * service and, only if it was running, resets state, broadcasts a track id of -1 and clears the
 * store. Listeners attach by calling setReceiver and then registerReceiver, and they receive the
 * same local broadcast action.
 */
package com.lorbelix.pib.manager;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.lorbelix.pib.database.NewsOnAirCache;
import com.lorbelix.pib.application.PIBApplication;
import com.lorbelix.pib.models.Stories;

import java.util.HashMap;
import java.util.Map;

public class DownloadManager {

    public static int STATUS_DOWNLOADING = 1;
    public static int STATUS_QUEUED = 2;
    public static int STATUS_COMPLETED = 3;
    public static int STATUS_NONE = -1;
    public enum DownloadHTTPStatus {
        SUCCESS, CONNECTION_RESET, FAILED
    }

    private static final String BRDCST_INTENT = "broadcast_intent_download_service";

    private static DownloadManager instance;

    /**
     * Static and replaced wholesale by reloadStatuses, so any reference taken to the old map stops
     * reflecting later updates.
     */
    private static Map<Long, Integer> downloadStatuses = new HashMap<>();

    private NewsOnAirCache store;

    private boolean serviceRunning;

    private boolean enabled = true;

    public boolean getEnabled() {
        return enabled;
    }
    private BroadcastReceiver receiver = null;

    private boolean registered = false;

    private long currentTrackId = -1;

    public void registerReceiver() {
        // Registers at most once per receiver and does nothing when no receiver has been set, so
        // repeated calls are harmless.
        if ( receiver!=null && !registered) {
            IntentFilter filter = new IntentFilter(BRDCST_INTENT);
            LocalBroadcastManager.getInstance(PIBApplication.getAppContext()).registerReceiver(
                    receiver, filter);
            registered = true;
        }
    }

    /**
     * The old receiver is unregistered first so it does not stay registered after its reference is
     * replaced; registerReceiver() must then be called to register the new one.
     */
    public void setReceiver(BroadcastReceiver receiver) {
        unregisterReceiver();
        this.receiver = receiver;
        registered = false;
    }

    public void unregisterReceiver() {
        if ( receiver!=null && registered) {
            LocalBroadcastManager.getInstance(PIBApplication.getAppContext()).unregisterReceiver(receiver);
        }
        // Cleared even when nothing was registered, so that a later registerReceiver call is not
        // blocked.
        registered = false;
    }

    /**
     * The first call builds the store from the application context and loads statuses before
     * returning; other methods rely on the store being set this way.
     */
    public static DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
            instance.store = new NewsOnAirCache(PIBApplication.getAppContext());
            instance.reloadStatuses();
        }
        return instance;
    }

    public Stories.Story takeNextStory() {
        Stories.Story story = store.getNextPendingStory();
        // Ids are parsed as decimal longs here and elsewhere, so a non-numeric story id throws
        // NumberFormatException.
        if (story != null)
            downloadStatuses.put(Long.parseLong(story.getId()), STATUS_QUEUED);

        return story;
    }

    public void saveStatus(Stories.Story story, DownloadHTTPStatus status) {
        // The map stores whatever code the store returns for this HTTP outcome, rather than
        // picking one of the STATUS_ constants here.
        int statusCode = store.updateDownloadStatus(story, status);
        downloadStatuses.put(Long.parseLong(story.getId()), statusCode);
    }

    public void reloadStatuses() {
        downloadStatuses = store.getDownloadStatusMap();
    }

    public void setCurrentTrackId(long currentTrackId) {
        this.currentTrackId = currentTrackId;
    }

    public void stopDownload() {
        stopDownloadService(null);
    }

    public void stopDownloadService(String msg) {
        Intent intent = new Intent(PIBApplication.getAppContext(), FileDownloadService.class);
        // stopService returns false when the service was not running; in that case no state is
        // reset and nothing is broadcast.
        boolean stopped = PIBApplication.getAppContext().stopService(intent);
        if (stopped) {
            DownloadManager.getInstance().setCurrentTrackId(-1);
            DownloadManager.getInstance().setServiceRunning(false);
            DownloadManager.getInstance().reloadStatuses();
            Intent broadcast = new Intent(BRDCST_INTENT);
            // -1 matches the unset value of currentTrackId and tells listeners that no track is
            // active.
            broadcast.putExtra("track_id", -1);
            if (!TextUtils.isEmpty(msg))
                broadcast.putExtra("SNACKBAR_MSG", msg);
            LocalBroadcastManager.getInstance(PIBApplication.getAppContext()).sendBroadcast(broadcast);
            unregisterReceiver();
            store.clear();
        }
    }

    public void startDownloadService() {
        Intent intent = new Intent(PIBApplication.getAppContext(), FileDownloadService.class);
        PIBApplication.getAppContext().startService(intent);
    }

    public boolean isDownloaded(long id) {
        return PIBSdCardManager.getInstance().hasFile(String.valueOf(id));
    }

    public void queueDownload(Stories.Story story) {
        // The status is set before the save and the service start, so getStatus reports it at
        // once.
        downloadStatuses.put(Long.valueOf(story.getId()), STATUS_DOWNLOADING);
        store.saveStory(story);
        startDownloadService();
        broadcastQueued(story.getId());
    }

    public int getDownloadCount() {
        // Counts every tracked id whatever its status, including completed ones.
        if (downloadStatuses != null)
            return downloadStatuses.size();
        return 0;
    }

    public void setServiceRunning(boolean serviceRunning) {
        this.serviceRunning = serviceRunning;
    }

    /**
     * An unknown id yields 0, not STATUS_NONE (-1). For example, after queueDownload of story
     * "42", the result is 1 until saveStatus stores the store's code.
     */
    public int getStatus(String storyId) {
        if (downloadStatuses.containsKey(Long.parseLong(storyId)))
            return downloadStatuses.get(Long.parseLong(storyId));

        return 0;
    }

    /**
     * Removes the story from the store, its file (named by the id) and the map, so getStatus then
     * returns 0.
     */
    public void deleteDownload(Stories.Story story) {
        store.deleteStory(story);
        PIBSdCardManager.getInstance().deleteFile(story.getId());
        downloadStatuses.remove(Long.parseLong(story.getId()));
    }

    private void broadcastQueued(String storyId) {
        Intent intent = new Intent(BRDCST_INTENT);
        intent.putExtra("track_id", Long.parseLong(storyId));
        intent.putExtra("has_downloaded", -3);
        LocalBroadcastManager.getInstance(PIBApplication.getAppContext()).sendBroadcast(intent);
    }

    public Stories getStories(int storyType) {
        return store.getStories(storyType);
    }

    public void updateDisplayTitle(String id, String displayTitle) {
        store.updateDisplayTitle(id, displayTitle);
    }
}
