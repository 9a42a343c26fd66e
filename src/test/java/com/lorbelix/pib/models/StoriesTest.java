/*
 * Checks model behaviour that the caches and lists depend on: a Stories object read back after
 * serializing keeps its stories and refresh time, PibArrayList refuses a second story with the
 * same id, and only INITIATIVES stories report content.
 */
package com.lorbelix.pib.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.android.volley.VolleyError;
import com.lorbelix.pib.util.Constants;
import com.lorbelix.pib.util.PibArrayList;
import com.lorbelix.pib.util.SerializationUtils;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StoriesTest {

    @Test
    public void storyListSurvivesTheCacheRoundTrip() {
        Stories.Story story = new Stories.Story("Morning news", "123456", "Dec 15, 2025");
        story.setLink("http://newsonair.nic.in/audio/morning.mp3");
        story.setType(Constants.STORYTYPE.AUDIO);
        story.setSourceType(Constants.newsOnAirDownloadsType);
        Stories stories = new Stories();
        stories.setStories(new ArrayList<>(java.util.Collections.singletonList(story)));
        stories.setUpdatedTime("Dec 15,2025 10:30");
        // A failed request's error is not part of what the caches keep.
        stories.setVolleyError(new VolleyError("offline"));

        // A non-null result shows the round trip works even with the error set.
        Stories back = (Stories) SerializationUtils.deserialize(SerializationUtils.serialize(stories));

        assertNotNull(back);
        // The value given to setUpdatedTime is what getRefreshTime returns.
        assertEquals("Dec 15,2025 10:30", back.getRefreshTime());
        Stories.Story item = back.getItems().get(0);
        assertEquals("Morning news", item.getTitle());
        assertEquals("123456", item.getId());
        assertEquals("http://newsonair.nic.in/audio/morning.mp3", item.getLink());
        assertEquals(Constants.STORYTYPE.AUDIO, item.getType());
        assertEquals(Constants.newsOnAirDownloadsType, item.getSourceType());
        // After reading back, getStories and getItems return the same list instance.
        assertSame(back.getStories(), back.getItems());
    }

    @Test
    public void aListSkipsARepeatedStoryBesideOtherObjects() {
        PibArrayList<Object> list = new PibArrayList<>();
        list.add(new BusinessObject());
        // A BusinessObject already in the list does not block a story, but a second story with id
        // 654321 makes add return false whatever its title, leaving two items.
        assertTrue(list.add(new Stories.Story("Rail line", "654321", "")));
        assertFalse(list.add(new Stories.Story("Rail line again", "654321", "")));
        assertEquals(2, list.size());
    }

    @Test
    public void onlyKeyInitiativesCarryTheirContent() {
        Stories.Story release = new Stories.Story("Release", "123456", "");
        release.setDescription("feed summary");
        // A description alone does not count as content for an ordinary release.
        assertFalse(release.hasContent());

        // An initiative may have an empty id and a null date; its description is returned as its
        // content.
        Stories.Story initiative = new Stories.Story("Digital India", "", null);
        initiative.setDescription("<p>Broadband</p>");
        initiative.setLink("http://pib.nic.in/images/di.png");
        initiative.setType(Constants.STORYTYPE.INITIATIVES);
        assertTrue(initiative.hasContent());
        assertEquals("<p>Broadband</p>", initiative.getContent());
        assertEquals("http://pib.nic.in/images/di.png", initiative.getLink());
    }
}
