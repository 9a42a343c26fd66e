/*
 * Package-private callback for download progress; each update passes both values.
 */
package com.lorbelix.pib.reader;

/**
 * Receives the amount downloaded so far, in kilobytes or megabytes, together with the total size
 * in bytes.
 */
interface DownloadProgressListener {
    void onProgress(float downloaded, int total);
}
