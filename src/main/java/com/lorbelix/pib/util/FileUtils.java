/*
 * Deletes a file, or a directory together with everything under it, depth first, and reports
 * whether every delete succeeded.
 */
package com.lorbelix.pib.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;

public class FileUtils {
    private static String storageDirectory =  Environment.getExternalStorageDirectory().toString();
    private static Boolean initialized = false;

    // Deletes the given file, or the given directory with all of its contents
    public static synchronized boolean deleteRecursively(File file) {
        boolean success = true;
        // A path that does not exist logs an error and returns false.
        if (file.exists()) {
            if (file.isDirectory()) {
                for (File child : file.listFiles()) {
                    // Using &= lets the loop try every child after a failure, while any single
                    // failure still makes the final result false.
                    success &= deleteRecursively(child);
                }
                success &= file.delete();
            }
            if (file.isFile()) {
                success &= file.delete();
            }
            if (!success) {
                Log.e(null, "Delete failed;");
            }
            return success;
        } else {
            Log.e(null, "File does not exist.");
            return false;
        }
    }





}
