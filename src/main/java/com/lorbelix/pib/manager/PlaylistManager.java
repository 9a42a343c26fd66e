/*
 * Holds an ordered list of player tracks and a cursor on the one playing. addStory appends a track
 * and moves the cursor to it. The PlaylistNavigator calls move the cursor forward or back, or look
 * one track ahead without moving. The cursor starts at -1, so before any story is added the
 * current-track lookup returns null.
 */
package com.lorbelix.pib.manager;

import android.text.TextUtils;

import com.lorbelix.pib.models.Stories;

import java.util.ArrayList;

import lib.player.api.PlaylistNavigator;
import lib.player.constants.Constants;
import lib.player.models.PlayerTrack;

/**
 * The tracks the user has picked, in order, and which one plays now. Asking for the next or the
 * previous track moves to it.
 */
public class PlaylistManager implements PlaylistNavigator {

    private static PlaylistManager instance;

    private final ArrayList<PlayerTrack> tracks = new ArrayList<>();
    /**
     * Index into tracks of the playing track; -1 means none has been added yet.
     */
    private int current = -1;

    public static PlaylistManager getInstance() {
        if (instance == null) {
            instance = new PlaylistManager();
        }
        return instance;
    }

    /**
     * Makes the story the current track: a downloaded file plays from the card, anything else from
     * its stream or mp3 link.
     */
    public void addStory(Stories.Story story) {
        PlayerTrack track = new PlayerTrack();
        track.setId(story.getId());
        // The title Offline items shows: the one the user gave a download, else the feed's.
        track.setTitle(TextUtils.isEmpty(story.getDisplayTitle()) ? story.getTitle() : story.getDisplayTitle());
        // A story without an id cannot match a downloaded file, so it goes straight to its link.
        String localFile = TextUtils.isEmpty(story.getId()) ? null : PIBSdCardManager.getInstance().findFile(story.getId());
        track.setUrl(localFile != null ? localFile : story.getLink());
        tracks.add(track);
        // The new track becomes current even when the cursor was earlier in the list; with three
        // tracks and current at 0, adding one sets current to 3.
        current = tracks.size() - 1;
    }

    @Override
    public PlayerTrack getTrack(Constants.PlaySequenceType type) {
        switch (type) {
            case NEXT:
                if (!hasNext()) return null;
                current++;
                break;
            case PREV:
                if (!hasPrevious()) return null;
                current--;
                break;
            case SECONDARY_NEXT:
                // Looks ahead without moving the cursor: with current at 1 of three tracks, this
                // returns the track at index 2 and current stays 1.
                return hasSecondary() ? tracks.get(current + 1) : null;
            // Any other type returns the current track without moving the cursor.
            default:
                break;
        }
        return current >= 0 ? tracks.get(current) : null;
    }

    @Override
    public boolean hasPrevious() {
        // True only when a track lies before the cursor; at index 0 or -1 there is none.
        return current > 0;
    }

    @Override
    public boolean hasNext() {
        // With no tracks this is -1 + 1 < 0, which is false, so an empty list has no next track.
        return current + 1 < tracks.size();
    }

    /**
     * Whether a track after the current one can be looked at without moving to it.
     */
    @Override
    public boolean hasSecondary() {
        return hasNext();
    }

    @Override
    public int getPlaylistSize() {
        return tracks.size();
    }
}
