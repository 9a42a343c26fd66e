/*
 * Downloads queued stories one at a time on a single background thread of a started service.
 * onStartCommand starts the thread unless one is alive. The loop takes each story from
 * DownloadManager, broadcasts its id, downloads its link into a .tmp file named after the id,
 * renames that file when complete, and saves the status. It stops when the network is gone,
 * downloads are disabled, the static downloading flag is cleared or no story is left. The read
 * loop in downloadFile checks the same flag, so clearing it, as onDestroy does, also ends a
 * transfer in progress.
 */
package com.lorbelix.pib.manager;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.lorbelix.pib.application.PIBApplication;
import com.lorbelix.pib.manager.DownloadManager.DownloadHTTPStatus;
import com.lorbelix.pib.models.Stories;
import com.lorbelix.pib.util.AppUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;

public class FileDownloadService extends Service {

    /**
     * Volatile because the main thread writes it, in onDestroy, while the download thread reads it
     * on every loop pass and every 1 KB read.
     */
    private static volatile boolean downloading;
    /**
     * Id of the running download thread, used only in log lines; 0 when no thread is running.
     */
    private static long threadId;

    public static boolean isDownloading(){
        return downloading;
    }

    public static void setDownloading(boolean status){
        downloading = status;
    }

    private Thread downloadThread;
    private Handler handler;
    /**
     * Passed to stopDownloadService when the loop ends; this class never assigns it anything but
     * the empty string.
     */
    private String queueKey = "";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startid) {
        Log.d("FileDownloadService", "onStartCommand "+isDownloading()+ " " + threadId);
        if (handler == null) {
            handler = new Handler();
        }
        startDownload();
        // START_STICKY asks the system to recreate the service after it is killed and call
        // onStartCommand again, possibly with a null intent, which this method does not read.
        return START_STICKY;
    }

    public void startDownload(){
        // A start while the thread is alive only logs, so each service instance runs at most one
        // download loop.
        if (downloadThread == null || !downloadThread.isAlive()) {
            startDownloadThread();
        } else
        {
            Log.d("FileDownloadService", "download thread is already running.. No need to start new thread");
        }
    }

    private void startDownloadThread() {
        Log.d("FileDownloadService", "downloadOnThread "+isDownloading()+ " " + threadId);
        // The flag is set before the thread starts so the loop's isDownloading check does not end
        // it on the first pass.
        setDownloading(true);
        downloadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                threadId = Thread.currentThread().getId();
                Stories.Story story;
                // Keeps downloading queued stories until one of the checks below stops it
                while (true) {
                    DownloadManager.getInstance().registerReceiver();
                    if (!AppUtils.isNetworkAvailable(FileDownloadService.this)) {
                        break;
                    }
                    if (!DownloadManager.getInstance().getEnabled()) {
                        break;
                    }

                    if (!isDownloading()) {
                        break;
                    }
                    story = DownloadManager.getInstance().takeNextStory();

                    if (story == null) {
                        break;
                    }
                    // The story id must parse as a long; its string form names both the final file
                    // and the .tmp file.
                    long storyId = Long.parseLong(story.getId());

                    setDownloading(true);
                    // FAILED stays when the story has no link.
                    DownloadHTTPStatus statusCode = DownloadHTTPStatus.FAILED;
                    DownloadManager.getInstance().setCurrentTrackId(storyId);
                    DownloadManager.getInstance().reloadStatuses();

                    Intent intent = new Intent("broadcast_intent_download_service");
                    intent.putExtra("track_id", storyId);
                    Log.d("FileDownloadService", "Starting download: trackId " + storyId + ", thread id: " + threadId);
                    LocalBroadcastManager.getInstance(FileDownloadService.this).sendBroadcast(
                            intent);

                    // An already downloaded story is marked SUCCESS without a network request or
                    // notification.
                    if (DownloadManager.getInstance().isDownloaded(storyId)) {
                        statusCode = DownloadHTTPStatus.SUCCESS;
                    } else {
                        String title = "";
                        if(story!=null) {
                            title = story.getTitle();
                        }
                        // Called for every story, so the notification is rebuilt and its bar
                        // returns to indeterminate each time.
                        DownloadNotifier.getInstance(PIBApplication.getInstance(), FileDownloadService.this).showForegroundNotification(title, "Downloading song ");
                        String downloadURL = story.getLink();

                        if (!TextUtils.isEmpty(downloadURL)) {
                            statusCode = downloadFile(downloadURL, storyId + "");
                        } else {
                            statusCode = DownloadHTTPStatus.FAILED;
                        }
                        if (statusCode != DownloadHTTPStatus.SUCCESS) {
                            // The 0, 0 counts hide the progress bar and leave only the result
                            // text.
                            DownloadNotifier.getInstance(PIBApplication.getInstance(), FileDownloadService.this).updateProgress(0, 0, "some error occured");
                        } else {
                            DownloadNotifier.getInstance(PIBApplication.getInstance(), FileDownloadService.this).updateProgress(0, 0, "Download successful");
                        }

                    }

                    // Each story taken from the queue gets a status saved, whatever the outcome,
                    // before the next one is taken.
                    DownloadManager.getInstance().saveStatus(story, statusCode);
                }

                // Runs once the loop breaks: it clears the flag and the thread id and asks
                // DownloadManager to stop the service.
                setDownloading(false);
                threadId = 0;
                DownloadManager.getInstance().stopDownloadService(queueKey);
            }
        });
        downloadThread.start();

    }

    /**
     * Synchronized on the service instance, so only one call runs at a time. It returns SUCCESS
     * when the file already exists or the finished .tmp is renamed, FAILED when the output cannot
     * be opened, the rename fails or a non-IO exception occurs, and CONNECTION_RESET when the flag
     * is cleared or an IO error happens.
     */
    public synchronized DownloadHTTPStatus downloadFile(String fileURL, String file) {
        InputStream in = null;
        FileOutputStream out = null;

        try {
            File downloadDir = null;

            // The file name is the story id, so it is parsed back here for the downloaded check.
            if (DownloadManager.getInstance().isDownloaded(Long.parseLong(file))) {
                return DownloadHTTPStatus.SUCCESS;
            }

            String path = PIBSdCardManager.getInstance().getDownloadDir(
                    PIBSdCardManager.STORAGE_TYPE.SD_CARD);
            downloadDir = new File(path);
            downloadDir.mkdirs();

            File tmpFile = null;
            // An existing .tmp under either storage root is reused so a later attempt continues
            // from its length; otherwise a new one is created in the current download directory.
            String tmpPath = PIBSdCardManager.getInstance().findFile(file + ".tmp");

            if (TextUtils.isEmpty(tmpPath)) {
                tmpFile = new File(downloadDir, file + ".tmp");
            } else {
                tmpFile = new File(tmpPath);
            }
            URL url = new URL(fileURL);
            URLConnection conn = url.openConnection();
            conn.setRequestProperty("User-Agent", AppUtils.getUserAgent());
            // Resume from the end of the partially downloaded temp file
            conn.setRequestProperty("Range", "bytes=" + tmpFile.length() + "-");
            // A stall longer than 1000 ms throws SocketTimeoutException, an
            // InterruptedIOException, which the catch below maps to CONNECTION_RESET.
            conn.setReadTimeout(1000);
            conn.connect();
            // The cast requires an http or https URL.
            int statusCode = ((HttpURLConnection)conn).getResponseCode();
            in = new BufferedInputStream(
                    conn.getInputStream());
            try {
                // Append mode puts the ranged bytes after the partial data already in the file. A
                // server that ignores the range answers with the whole body, which replaces it.
                out = new FileOutputStream(tmpFile, statusCode == HttpURLConnection.HTTP_PARTIAL);
            } catch (IOException e) {
                Log.d("FileDownloadService", " Exception.. possibly permission denied ?? , exception = "
                        + e.getMessage());
                return DownloadHTTPStatus.FAILED;
            }

            byte data[] = new byte[1024];

            // Starts from the bytes already on disk, so resumed progress counts them as done.
            int downloadedLength = (int) tmpFile.length();
            // This is the length of the remaining range only, or -1 when the server does not send
            // one, and then no total is known.
            int contentLength = conn.getContentLength();

            // The unit follows only the remaining range: a 2 MB remainder shows mb, while a 900 KB
            // remainder shows kb even when the whole file is larger.
            int mdivisor = 1024;
            String unit = "kb";

            if(contentLength >= (1024 * 1024)){
                mdivisor = (1024 * 1024);
                unit = "mb";
            }

            // Example: a 300,000-byte .tmp file and a 700,000-byte remainder give totalLength
            // 1,000,000, so the first update shows 30%. An unknown length gives 0, which keeps
            // percentDone at 0 and posts no further updates during the read.
            int totalLength = contentLength < 0 ? 0 : contentLength + downloadedLength;

            DownloadNotifier.getInstance(PIBApplication.getInstance()).updateProgress(totalLength, downloadedLength, "Downloading song ");

            int count;

            int lastPerc = 0;
            // Rounded to two decimals: 1,500,000 bytes in mb is 1,500,000 / 1,048,576 = 1.4305,
            // shown as 1.43.
            float total = Math.round(totalLength / (float) mdivisor*100.0f) /100.0f;
            // Clearing the flag stops the loop after the current 1 KB chunk.
            while ((count = in.read(data)) != -1 && isDownloading()) {
                out.write(data, 0, count);
                downloadedLength += count;
                // The long cast matters because downloadedLength * 100 overflows an int above about
                // 21.4 million bytes.
                int percentDone = totalLength > 0 ? (int) ((long) downloadedLength * 100 / totalLength) : 0;

                // The notification is updated only when the whole percentage rises, not on every
                // chunk.
                if(percentDone-lastPerc > 0) {
                    // Example: 524,288 bytes with the mb divisor shows 0.5.
                    float completed = Math.round(downloadedLength / (float) mdivisor*100.0f) /100.0f;

                    String message = "Downloading song " + percentDone + "% (" + completed +"/"+ total + unit + ")";
                    DownloadNotifier.getInstance(PIBApplication.getInstance()).updateProgress(totalLength, downloadedLength, message);
                    lastPerc = percentDone;
                }
            }
            in.close();

            // A stopped download is not renamed and is reported as CONNECTION_RESET. The file is
            // renamed in the temp file's own folder; a failed rename is a failed download.
            if (isDownloading()) {
                File downloadedFile = new File(tmpFile.getParentFile(), file);
                if (!tmpFile.renameTo(downloadedFile)) {
                    return DownloadHTTPStatus.FAILED;
                }

                return DownloadHTTPStatus.SUCCESS;
            } else {
                return DownloadHTTPStatus.CONNECTION_RESET;

            }
        } catch (InterruptedIOException | SocketException ise) {
            ise.printStackTrace();
            return DownloadHTTPStatus.CONNECTION_RESET;
        }   catch(IOException ioe){
            ioe.printStackTrace();
            return DownloadHTTPStatus.CONNECTION_RESET;
        }
            catch (Exception e) {
            e.printStackTrace();
            return DownloadHTTPStatus.FAILED;
        } finally {
            // Early returns and exceptions skip the close above, so both streams are closed again
            // here on every exit.
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {

                }
            }
            if (out != null) {
                try {
                    // Flushing on every exit keeps the written bytes in the .tmp file, so a later
                    // attempt can resume from its length.
                    out.flush();
                    out.close();
                } catch (Exception e) {

                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Clearing the flag makes the running loop and any read in progress stop at their next
        // check.
        setDownloading(false);
        threadId = 0;
        DownloadNotifier.getInstance(getApplicationContext(), FileDownloadService.this).cancelNotification();
        super.onDestroy();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Called when a task belonging to this app is removed; DownloadManager.stopDownload is
        // asked to end the downloads.
        DownloadManager.getInstance().stopDownload();
    }

}
