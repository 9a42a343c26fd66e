/*
 * Persists reader content to disk through one process-wide instance tied to the application
 * context. Article HTML goes into an internal-storage directory named after the URL's hash code.
 * Images are JPEG-compressed into the app's external files area, and the reader stylesheet goes to
 * styles.css in internal storage. Each save runs on its own new Thread. HTML and CSS writes pass
 * through writeText, which locks the store, but image writes never take that lock.
 */
package com.lorbelix.pib.reader;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.lorbelix.pib.application.PIBApplication;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import org.jsoup.nodes.Document;

public class HtmlFileStore {
    private static HtmlFileStore instance;
    Context context;

    /**
     * Creates the instance on first use. It is synchronized so two concurrent first calls cannot
     * build two instances, and later calls ignore ctx.
     */
    public static synchronized HtmlFileStore getInstance(Context ctx) {
        if (instance == null) {
            instance = new HtmlFileStore(ctx);
        }
        return instance;
    }

    private HtmlFileStore(Context ctx) {
        // Keeping the application context instead of ctx stops this long-lived singleton from
        // holding on to an Activity.
        this.context = ctx.getApplicationContext();
    }

    /**
     * Returns at once. The write happens in saveHtml on a fresh HtmlSaveThread, so a caller on the
     * main thread never waits for the disk.
     */
    public synchronized void saveHtmlAsync(final String nativeUrl, final Document document, boolean
            saveDelayed) {
        new HtmlSaveThread(nativeUrl, document, saveDelayed).start();
    }

    public synchronized void saveHtml(String nativeUrl, Document document, boolean saveDelayed) {
        // The target is filesDir/<hashCode of nativeUrl>/html; for example, a hash of -12345 gives
        // the directory "-12345". mkdir makes only that one level, which is enough because
        // getFilesDir already exists, and each save overwrites the file.
        File root = new File(context.getFilesDir(), String.valueOf(nativeUrl.hashCode()));
        File htmlTargetFile = new File(root, "html");
        root.mkdir();
        writeText(document.toString(), htmlTargetFile);
    }

    /**
     * Locked on the store, so writes from different threads run one at a time. An IOException is
     * only printed, and the file is closed either way.
     */
    public synchronized void writeText(String html, File target) {
        final int BUFFER_SIZE = 8192;
        try (BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(target), "utf8"),
                BUFFER_SIZE)) {
            bw.write(html);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void saveImageAsync(String url, final String imageUrl, final Bitmap bitmap, boolean bitmapIsReused) {
        // The directory and file names are the hash codes of the page URL and the image URL. The
        // directory is created here on the caller's thread, and only the compression runs in the
        // background.
        File file = getCacheFile(String.valueOf(url.hashCode()), String.valueOf(imageUrl.hashCode()), true);
        BitmapSaveThread task = new BitmapSaveThread(file, bitmap, imageUrl, bitmapIsReused);
        task.start();
    }

    /**
     * With createDirs false, a missing directory stays missing, so the returned File may point
     * into a directory that does not exist.
     */
    public File getCacheFile(String baseName, String infix, boolean createDirs) {
        File dir = getStorageDir(baseName);
        if (!dir.exists() && createDirs) dir.mkdir();
        return new File(dir, infix);
    }

    private File getStorageDir(String fileName) {
        // Uses the first (primary) external files directory. When that entry is null, for example
        // because storage is unavailable, it falls back to the root of shared external storage.
        File[] results = ContextCompat.getExternalFilesDirs(PIBApplication.getContext(), null);
        File externalFilesDir = results[0];
        String storagePath = externalFilesDir != null ?
                externalFilesDir.getAbsolutePath() : Environment
                .getExternalStorageDirectory().getAbsolutePath();
        return new File(storagePath, fileName);
    }

    public File getCssFile() {
        return new File(context.getFilesDir(), "styles.css");
    }

    public void saveCss(final String css) {
        Log.d("HtmlFileStore", "Css is " + css);
        // ReaderUtils.buildReaderHtml and ArticleExtractor link to this file through getCssFile.
        final File cssFile = getCssFile();
        new Thread() {
            @Override
            public void run() {
                writeText(css, cssFile);
            }
        }.start();
    }

    /**
     * Compresses one bitmap into the given file as JPEG at quality 75. The stream is opened
     * without append, so earlier contents are replaced.
     */
    class BitmapSaveThread extends Thread {
        String imageUrl;
        Bitmap bitmap;
        File file;
        boolean bitmapIsReused;

        public BitmapSaveThread(File file, Bitmap bitmap, String imageUrl, boolean
                bitmapIsReused) {
            this.imageUrl = imageUrl;
            this.bitmap = bitmap;
            this.file = file;
            this.bitmapIsReused = bitmapIsReused;
        }

        @Override
        public void run() {
            try {
                FileOutputStream stream = new FileOutputStream(file, false);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 75, stream);
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private class HtmlSaveThread extends Thread {
        String url;
        Document document;
        boolean saveDelayed;

        public HtmlSaveThread(String url, Document document, boolean saveDelayed) {
            this.url = url;
            this.document = document;
            this.saveDelayed = saveDelayed;
        }

        @Override
        public void run() {
            saveHtml(url, document, saveDelayed);
        }
    }
}
