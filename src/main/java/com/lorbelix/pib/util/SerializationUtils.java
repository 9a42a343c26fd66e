package com.lorbelix.pib.util;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class SerializationUtils {
    /**
     * Serializes an object to string.
     *
     * @param object The object to serialize
     * @return The object representation encoded in string.
     */
    public static String serialize(Serializable object) {
        // null becomes "", which deserialize turns back into null.
        if (object == null) {
            return "";
        }

        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream so = new ObjectOutputStream(bos);
            so.writeObject(object);
            // Closing flushes buffered block data, so the bytes read next are complete.
            so.close();
            return bytesToLetters(bos.toByteArray());
        } catch (Exception e) {
            Log.i("Serialization Error", e.getMessage());
        }
        // null marks a failure, unlike the "" returned for null input.
        return null;
    }


    /**
     * Create an object from a string encoded in serialize() method.
     *
     * @param objectString The string representation of the object
     */
    public static Object deserialize(String objectString) {
        if (objectString == null || objectString.length() == 0) {
            return null;
        }
        try {
            ByteArrayInputStream bis = new ByteArrayInputStream(lettersToBytes(objectString));
            ObjectInputStream ois = new ObjectInputStream(bis);
            return ois.readObject();
        } catch (Exception e) {
            Log.i("Serialization Error", e.getMessage());
        }
        return null;
    }

    /**
     * Each byte becomes two letters 'a'..'p', high nibble first, not 0-9a-f; 0x3F gives "dp". The
     * output is always twice the byte count.
     */
    public static String bytesToLetters(byte[] bytes) {
        StringBuffer r = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            r.append((char) (((bytes[i] >> 4) & 0xf) + 'a'));
            r.append((char) ((bytes[i] & 0xf) + 'a'));
        }
        return r.toString();
    }

    /**
     * Only reads the form bytesToLetters writes: "dp" gives (3<<4)+15 = 0x3F. An odd length throws at
     * charAt(i + 1), which deserialize catches and maps to null.
     */
    public static byte[] lettersToBytes(String letters) {
        byte[] bytes = new byte[letters.length() / 2];
        for (int i = 0; i < letters.length(); i += 2) {
            bytes[i / 2] = (byte) ((letters.charAt(i) - 'a') << 4);
            bytes[i / 2] += (letters.charAt(i + 1) - 'a');
        }
        return bytes;
    }

}
