/*
 * Turns a Serializable object into a letters-only string through Java serialization, two letters
 * per byte.
 */
package lib.player.util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class SerializationUtil {

	public static String serialize(Serializable value) {
		// Null gives an empty string, while any serialization failure or memory exhaustion gives
		// null.
		if (value == null)
			return "";
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(value);
			oos.close();
			return bytesToLetters(baos.toByteArray());
		} catch (Exception e) {
			Log.i("Serialization Error", e.getMessage());
			return null;
		} catch (OutOfMemoryError e) {
			System.gc();
			return null;
		}
	}

	public static String bytesToLetters(byte bytes[]) {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			// The mask drops sign extension: byte 0xFF (-1) gives 15 and 15, so "pp"; 0x3C gives 3
			// and 12, so "dm".
			int c = ((bytes[i] >> 4) & 0x0f) + 'a';
			buf.append((char) c);
			c = (bytes[i] & 0x0f) + 'a';
			buf.append((char) c);
		}
		return buf.toString();
	}

}
