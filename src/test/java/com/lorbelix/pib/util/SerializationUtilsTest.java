/*
 * Checks that SerializationUtils turns an object into text and back unchanged. A null object gives
 * an empty string, and empty or malformed text gives null rather than an exception, so a null also
 * survives the round trip.
 */
package com.lorbelix.pib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SerializationUtilsTest {

    @Test
    public void roundTripKeepsTheObject() {
        // One title is non-ASCII, so the round trip must keep characters outside ASCII.
        ArrayList<String> titles = new ArrayList<>(Arrays.asList("Cabinet approves", "\u0915\u0948\u092c\u093f\u0928\u0947\u091f"));
        String text = SerializationUtils.serialize(titles);
        assertEquals(titles, SerializationUtils.deserialize(text));
        // Pins the exact letters for one byte, so any change to the letter mapping fails here.
        assertEquals("dp", SerializationUtils.bytesToLetters(new byte[]{0x3F}));
    }

    @Test
    public void nullAndBrokenTextGiveNull() {
        assertEquals("", SerializationUtils.serialize(null));
        assertNull(SerializationUtils.deserialize(""));
        assertNull(SerializationUtils.deserialize("abc"));
    }
}
