/*
 * Checks PlaylistManager's track order and where a track's URL points. PlaylistManager is a
 * singleton shared by both tests, so each addStory extends one playlist, and the story added last
 * becomes the current track.
 */
package com.lorbelix.pib.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.lorbelix.pib.models.Stories;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import lib.player.constants.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {

    @Test
    public void nextAndPreviousMoveThroughThePickedTracks() {
        PlaylistManager playlist = PlaylistManager.getInstance();
        playlist.addStory(audio("First", "111111"));
        playlist.addStory(audio("Second", "222222"));
        playlist.addStory(audio("Third", "333333"));

        // After three adds the last one is current, so there is no next track and NEXT returns
        // null.
        assertEquals("Third", playlist.getTrack(Constants.PlaySequenceType.CURRENT).getTitle());
        assertFalse(playlist.hasNext());
        assertNull(playlist.getTrack(Constants.PlaySequenceType.NEXT));
        // Each PREV call moves the position back one: Third to Second, then Second to First.
        assertEquals("Second", playlist.getTrack(Constants.PlaySequenceType.PREV).getTitle());
        assertEquals("First", playlist.getTrack(Constants.PlaySequenceType.PREV).getTitle());
        // SECONDARY_NEXT returns the following track without moving, since CURRENT is still First
        // afterwards; NEXT then does move to Second.
        assertEquals("Second", playlist.getTrack(Constants.PlaySequenceType.SECONDARY_NEXT).getTitle());
        assertEquals("First", playlist.getTrack(Constants.PlaySequenceType.CURRENT).getTitle());
        assertEquals("Second", playlist.getTrack(Constants.PlaySequenceType.NEXT).getTitle());
        // With no file downloaded, the track URL is the story link.
        assertEquals("http://newsonair.nic.in/audio/222222.mp3", playlist.getTrack(Constants.PlaySequenceType.CURRENT).getUrl());
    }

    @Test
    public void aDownloadedItemPlaysFromItsFile() throws IOException {
        // A file named by the story id in the internal download directory makes the track URL that
        // file's path instead of the link.
        String dir = PIBSdCardManager.getInstance().getDownloadDir(PIBSdCardManager.STORAGE_TYPE.INTERNAL_STORAGE);
        new File(dir).mkdirs();
        File file = new File(dir, "444444");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
        PlaylistManager.getInstance().addStory(audio("Downloaded", "444444"));
        assertEquals(file.getAbsolutePath(),
                new File(PlaylistManager.getInstance().getTrack(Constants.PlaySequenceType.CURRENT).getUrl()).getAbsolutePath());
    }

    /**
     * Builds an AUDIO story whose link is made from its id, so each track's URL can be predicted.
     */
    private static Stories.Story audio(String title, String id) {
        Stories.Story story = new Stories.Story(title, id, "Dec 15, 2025");
        story.setLink("http://newsonair.nic.in/audio/" + id + ".mp3");
        story.setType(com.lorbelix.pib.util.Constants.STORYTYPE.AUDIO);
        return story;
    }
}
