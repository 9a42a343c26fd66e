/*
 * Stores feed responses in feed_table keyed by URL and reads them back as offline story lists,
 * read-URL lists and single story details. saveFeed inserts or refreshes a row and, for new
 * dynamic entries, trims the oldest one so the dynamic part stays below dynamicCacheLimit.
 * setSavedForOffline and markAsRead flip flags on rows that saveFeed has already written. Reads
 * that may hit a missing table catch the failure, run onCreate on the same handle and query again.
 * loadStoryDetail does its query and deserialization on a new thread and hands the result to a
 * callback on the activity's UI thread.
 */
package com.lorbelix.pib.database;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDoneException;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.lorbelix.pib.application.PIBApplication;
import com.lorbelix.pib.manager.ContentManager;
import com.lorbelix.pib.manager.DownloadManager;
import com.lorbelix.pib.models.BusinessObject;
import com.lorbelix.pib.models.Stories;
import com.lorbelix.pib.models.StoryDetailItem;
import com.lorbelix.pib.reader.ReaderUtils;
import com.lorbelix.pib.util.AppUtils;
import com.lorbelix.pib.util.Constants;
import com.lorbelix.pib.util.SerializationUtils;

import java.util.ArrayList;
import java.util.Date;

public class FeedCache extends DatabaseHelper {

    /**
     * Created on the first getInstance call with the application context; other code may still
     * build its own FeedCache, and all of them share the handle held by DatabaseHelper.
     */
    private static FeedCache instance;

    /**
     * Kept so that the missing-table fallbacks can build a helper and run onCreate.
     */
    private Context context;
    /**
     * Trimming starts once the dynamic row count reaches this value.
     */
    private int dynamicCacheLimit = 20;

    public FeedCache(Context context) {
        super(context);
        this.context = context;
    }

    public static FeedCache getInstance() {
        if (instance == null) {
            instance =  new FeedCache(PIBApplication.getAppContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        super.onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        super.onUpgrade(db, oldVersion, newVersion);
    }

    /**
     * Looks up the URL first. An existing row gets new content and a new timestamp but keeps its
     * is_dynamic_cache, offline, read and bookmark flags, while a new row gets is_dynamic_cache
     * from the argument. Everything, including any trim, runs in one transaction on the shared
     * handle.
     */
    public void saveFeed(String url, String content, boolean isDynamicCache) {
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        try {

        boolean update;
        {
            Cursor cursor = db.rawQuery("SELECT * FROM feed_table WHERE feed_url=?", new String[]{url});
            update = cursor.moveToFirst();
            cursor.close();
        }

        ContentValues contentValues = new ContentValues();
        //write in cache

        contentValues.put("feed_content", content);
        // Stored as the text of the current time in milliseconds; getOfflineStories orders by this
        // column and loadStoryDetail formats it as the item date.
        contentValues.put("feed_time_stamp", String.valueOf(System.currentTimeMillis()));
        contentValues.put("feed_url", url);

        if (update) {
            db.update("feed_table", contentValues, "feed_url=?", new String[]{url});
        } else {

            if (isDynamicCache) {
                contentValues.put("is_dynamic_cache", 1);
            } else {
                contentValues.put("is_dynamic_cache", 0);
            }

            db.insert("feed_table", "feed_id", contentValues);
            if (isDynamicCache) {
                // Only new dynamic rows trigger trimming, so updates never shrink the cache.
                trimDynamicCache();
            }
        }
        db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

    }

    /**
     * Deletes at most one row per call. Example with the limit of 20: 19 dynamic rows plus one
     * insert gives a count of 20, which is not below the limit, so the dynamic row with the lowest
     * feed_id is deleted and 19 remain. Any exception is swallowed, which leaves the cache
     * untrimmed.
     */
    private void trimDynamicCache() {
        int dynamicCacheCount = countDynamicCache();
        try {
            if (dynamicCacheCount < dynamicCacheLimit) {
                return;
            }
            String oldestDynamicUrl = oldestDynamicUrl();
            if (oldestDynamicUrl == null) {
                return;
            }

            SQLiteDatabase db = getDatabase();
            db.delete("feed_table", "feed_url=?", new String[]{oldestDynamicUrl});
        } catch (Exception ex) {
        }
    }


    private int countDynamicCache() {
        long count = 0;
        try {
            SQLiteDatabase db = getDatabase();
            SQLiteStatement countStatement = db.compileStatement("SELECT COUNT(*) FROM feed_table WHERE is_dynamic_cache=1");
            try {
                count = countStatement.simpleQueryForLong();
            } finally {
                countStatement.close();
            }
        } catch (SQLiteDoneException sde) {
            return 0;
        }
        return (int) count;
    }

    private String oldestDynamicUrl() {
        try {
            SQLiteDatabase db = getDatabase();
            // The inner query finds the smallest feed_id among dynamic rows. With no dynamic rows
            // it yields NULL, which matches no feed_id, so no row comes back and the method
            // returns null.
            SQLiteStatement urlStatement = db.compileStatement("SELECT feed_url FROM feed_table WHERE feed_id=(SELECT MIN(feed_id) FROM feed_table WHERE is_dynamic_cache=1)");
            try {
                return urlStatement.simpleQueryForString();
            } finally {
                urlStatement.close();
            }
        } catch (SQLiteDoneException sde) {
            return null;
        }
    }

    /**
     * Returns the numeric ids of rows that are saved for offline or bookmarked, in cursor order;
     * the list is empty when none match.
     */
    public ArrayList<String> getOfflineUrls() {
        ArrayList<String> urls = new ArrayList<String>();

        SQLiteDatabase db = getDatabase();
           Cursor cursor = null;
        try {
           
            try {
                //Query on Existing table
                cursor = db.rawQuery("SELECT feed_url FROM feed_table WHERE is_saved_for_offline=? OR is_bookmarked=?", new String[]{"1", "1"});
            } catch (Exception e) {
                //Always create and try again
                FeedCache feedCache = new FeedCache(context);
                // A failed query is taken to mean feed_table is missing; onCreate on the same
                // handle creates it if absent before the retry.
                feedCache.onCreate(db);

                cursor = db.rawQuery("SELECT * FROM feed_table WHERE is_saved_for_offline=? OR is_bookmarked=?", new String[]{"1", "1"});
            }


            if (cursor.moveToFirst()) {

                do {
                    String feedUrl = cursor.getString(cursor.getColumnIndex("feed_url"));
                    // Keeps only the digits of the URL as the id. For example, a URL whose only
                    // digits are in id=4567 gives 4567, but every digit anywhere in the URL is
                    // kept and joined.
                    feedUrl = feedUrl.replaceAll("[^0-9]","");
                    urls.add(feedUrl);
                } while (cursor.moveToNext());

            }
        } finally {
            cursor.close();
        }

        return urls;
    }

    /**
     * Uses the same digit-only id extraction as getOfflineUrls, for rows whose is_read flag was
     * set by markAsRead.
     */
    public ArrayList<String> getReadUrls() {
        ArrayList<String> urls = new ArrayList<String>();

        SQLiteDatabase db = getDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT feed_url FROM feed_table WHERE is_read=?", new String[]{"1"});

            if (cursor.moveToFirst()) {
                do {
                    String feedUrl = cursor.getString(cursor.getColumnIndex("feed_url"));
                    feedUrl = feedUrl.replaceAll("[^0-9]","");
                    urls.add(feedUrl);
                } while (cursor.moveToNext());

            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return urls;
    }

    /**
     * Only the News On Air downloads are served by DownloadManager. Every other type, including
     * PIB stories, reads the offline rows.
     */
    public Stories getStories(int storyType) {
        if (storyType == Constants.pibStoriesType) {
            return getOfflineStories();
        } else if (storyType == Constants.newsOnAirDownloadsType){
            return DownloadManager.getInstance().getStories(storyType);
        } else {
            return getOfflineStories();
        }
    }

    /**
     * Builds light Story entries from the serialized StoryDetailItem in each offline or bookmarked
     * row, newest timestamp first. Rows with null content, or with content that deserializes to
     * null, are skipped.
     */
    public Stories getOfflineStories() {
        Stories stories = new Stories();

        ArrayList<Stories.Story> storyList = new ArrayList<Stories.Story>();


        SQLiteDatabase db = getDatabase();
        Cursor cursor = null;
        try {

            try {
                //Query on Existing table
                cursor = db.rawQuery("SELECT * FROM feed_table WHERE is_saved_for_offline=? OR is_bookmarked=? ORDER BY feed_time_stamp DESC", new String[]{"1", "1"});
            } catch (Exception e) {
                //Always create and try again
                FeedCache feedCache = new FeedCache(context);
                feedCache.onCreate(db);
                cursor = db.rawQuery("SELECT * FROM feed_table WHERE is_saved_for_offline=? OR is_bookmarked=?", new String[]{"1", "1"});
            }


            if (cursor.moveToFirst()) {
                do {
                    String blobString = cursor.getString(cursor.getColumnIndex("feed_content"));
                    String feedUrl = cursor.getString(cursor.getColumnIndex("feed_url"));
                    if (blobString != null) {

                        StoryDetailItem story = (StoryDetailItem) SerializationUtils.deserialize(blobString);
                        if (story != null) {
                            String id = feedUrl.replaceAll("[^0-9]", "");
                            // The id is the digits of the URL, as in getOfflineUrls, while the
                            // full URL is kept as feedUrl for later lookups through
                            // loadStoryDetail.
                            Stories.Story basicStory = new Stories.Story(story.getTitle(), id, story.getImageUrl());
                            basicStory.setFeedUrl(feedUrl);
                            storyList.add(basicStory);
                        }
                    }
                } while (cursor.moveToNext());

            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        stories.setStories(storyList);
        return stories;
    }


    /**
     * Returns at once; the callback later receives the deserialized object and the expired flag on
     * the activity's UI thread. If no row matches the URL, if its content is null, or if any step
     * throws, bo stays null or as far as it was set, and onLoaded is still called.
     */
    public void loadStoryDetail(final Activity activity, final String feedUrl, final ContentManager.BusinessCallback businessCallback, final boolean loadReader) {
        Thread loadStoryThread = new Thread(new Runnable() {

            // These are fields of the runnable so that the inner UI-thread runnable can read them
            // after the query finishes.
            boolean expired = false;
            BusinessObject bo = null;

            @Override
            public void run() {
                SQLiteDatabase db = getDatabase();
                Cursor cursor = null;
                try {
                    //Query on Existing table
                    try {
                        cursor = db.rawQuery("SELECT * FROM feed_table WHERE feed_url=?", new String[]{feedUrl});
                    } catch (Exception e) {
                        //Always create and try again
                        FeedCache feedCache = new FeedCache(context);
                        feedCache.onCreate(db);
                        cursor = db.rawQuery("SELECT * FROM feed_table WHERE feed_url=?", new String[]{feedUrl});
                    }
                    if (cursor.moveToFirst()) {
                        String timeStamp = cursor.getString(cursor.getColumnIndex("feed_time_stamp"));
                        cursor.getInt(cursor.getColumnIndex("is_bookmarked"));
                        cursor.getInt(cursor.getColumnIndex("is_saved_for_offline"));
                        String blobString = cursor.getString(cursor.getColumnIndex("feed_content"));

                        String rowUrl = cursor.getString(cursor.getColumnIndex("feed_url"));
                        if (blobString != null) {
                            expired = isExpired(timeStamp);
                            bo = (BusinessObject) SerializationUtils.deserialize(blobString);
                            // The stored millisecond timestamp becomes the object's display date.
                            bo.setDate(AppUtils.formatDateFromMillis(timeStamp));
                            bo.setFeedUrl(rowUrl);
                        }
                    }
                } catch (Exception e) {

                } finally {
                    cursor.close();
                }
                // Reader HTML is built only when requested and Constants.styledStories is set. An
                // empty result leaves readerHtml unchanged.
                if (loadReader && bo instanceof StoryDetailItem && Constants.styledStories) {
                    String html = ReaderUtils.buildReaderHtml(((StoryDetailItem) bo).getTitle(), feedUrl, ((StoryDetailItem) bo).getContent());
                    if (!TextUtils.isEmpty(html)) {
                        ((StoryDetailItem) bo).setReaderHtml(html);
                    }
                }
                // Delivery goes through the activity so that the callback runs on its UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        businessCallback.onLoaded(bo, expired);
                    }
                });
            }


        });

        loadStoryThread.start();
    }

    /**
     * Only updates an existing row; if saveFeed never wrote the URL, nothing changes. Clearing
     * is_dynamic_cache keeps the row out of trimming, and the fresh timestamp moves it to the top
     * of getOfflineStories. Failures are swallowed, and the transaction then rolls back.
     */
    public void setSavedForOffline(String url, int isSavedForOffline) {
        SQLiteDatabase db = getDatabase();

        try {
            db.beginTransaction();

            ContentValues contentValues = new ContentValues();
            contentValues.put("feed_time_stamp", String.valueOf(new Date().getTime()));
            contentValues.put("is_saved_for_offline", isSavedForOffline);
            contentValues.put("is_dynamic_cache", 0);

            db.update("feed_table", contentValues, "feed_url=?", new String[]{url});
            db.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            db.endTransaction();
        }

    }

    /**
     * Sets is_read on an existing row so that getReadUrls lists it; no row is created for an
     * unknown URL.
     */
    public void markAsRead(String url) {
        SQLiteDatabase db = getDatabase();

        try {
            db.beginTransaction();

            ContentValues contentValues = new ContentValues();
            contentValues.put("is_read", 1);

            db.update("feed_table", contentValues, "feed_url=?", new String[]{url});

            db.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            db.endTransaction();
        }
    }

    private boolean isExpired(String timeStamp) {
        return false;
    }
}
