/*
 * Tracks News On Air stories in table_newsonair, where each row holds a serialized Story, its
 * titles, a save timestamp and a download status. saveStory inserts a new id or marks an existing
 * one as downloading. getNextPendingStory picks the next row below STATUS_COMPLETED and marks it
 * queued, and updateDownloadStatus records the outcome as completed or none. getStories and
 * getDownloadStatusMap read the table back for display. Every method uses the handle shared
 * through DatabaseHelper, and write failures are swallowed.
 */
package com.lorbelix.pib.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDoneException;
import android.database.sqlite.SQLiteStatement;

import com.lorbelix.pib.manager.DownloadManager;
import com.lorbelix.pib.models.Stories;
import com.lorbelix.pib.util.SerializationUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class NewsOnAirCache extends DatabaseHelper {
    public NewsOnAirCache(Context context) {
        super(context);
    }

    /**
     * Picks one row whose status is below STATUS_COMPLETED, taking the highest status first and
     * then the earliest feed_time_stamp, and marks it STATUS_QUEUED before returning it. With no
     * such row it returns null; the status write on a null story fails inside the try of
     * setDownloadStatus and is swallowed.
     */
    public Stories.Story getNextPendingStory() {
        Stories.Story story = null;
        int next = DownloadManager.STATUS_COMPLETED;
        String query = "select * from table_newsonair where download_status<" + next +
                " ORDER BY download_status DESC,feed_time_stamp LIMIT 1";

        SQLiteDatabase db = getDatabase();
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToNext()) {
            String content = cursor.getString(cursor.getColumnIndex("feed_content"));
            story = (Stories.Story) SerializationUtils.deserialize(content);
        }
        cursor.close();
        setDownloadStatus(story, DownloadManager.STATUS_QUEUED);

        return story;
    }

    /**
     * Maps SUCCESS to STATUS_COMPLETED and any other result to STATUS_NONE, and returns the status
     * written.
     */
    public int updateDownloadStatus(Stories.Story story, DownloadManager.DownloadHTTPStatus downloadHTTPStatus) {
        return setDownloadStatus(story, downloadHTTPStatus== DownloadManager.DownloadHTTPStatus.SUCCESS?
                DownloadManager.STATUS_COMPLETED : DownloadManager.STATUS_NONE);

    }

    /**
     * Returns the requested status even when the update fails or matches no row, so callers cannot
     * tell from the result whether it was stored.
     */
    public int setDownloadStatus(Stories.Story story, int nextDownloadStatus) {

        SQLiteDatabase db = getDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("download_status", nextDownloadStatus);

        try {
            db.beginTransaction();

            db.update("table_newsonair", contentValues, "feed_id = ?", new String[]{story.getId()});
            db.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            db.endTransaction();
        }
        return nextDownloadStatus;
    }

    public void clear() {
    }

    /**
     * A null id binds SQL NULL, which equals no feed_id, so the count is 0.
     */
    public int countById(String id) {
        long count = 0;
        try {
            SQLiteDatabase db = getDatabase();
            SQLiteStatement countStatement = db.compileStatement("SELECT COUNT(*) FROM table_newsonair where feed_id=?");
            if (id == null) {
                countStatement.bindNull(1);
            } else {
                countStatement.bindString(1, id);
            }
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

    /**
     * The count is read before the transaction opens. A new id gets a full row with the serialized
     * story and download_status left at the schema default. An existing id only has its status set
     * to STATUS_DOWNLOADING and keeps its stored story and titles.
     */
    public void saveStory(Stories.Story story) {
        int count = countById(story.getId());

        getDatabase().beginTransaction();
        try {

            ContentValues values = new ContentValues();
            if (count == 0) {
                values.put("feed_id", story.getId());
                values.put("story_type", story.getSourceType());
                values.put("title", story.getTitle());
                values.put("display_title", story.getDisplayTitle());
                values.put("feed_time_stamp", String.valueOf(System.currentTimeMillis()));
                values.put("feed_content", SerializationUtils.serialize(story));
                getDatabase().insert("table_newsonair", null, values);
            } else{
                values.put("download_status", DownloadManager.STATUS_DOWNLOADING);
                getDatabase().update("table_newsonair", values, "feed_id = ?", new String[]{story.getId()});
            }
            getDatabase().setTransactionSuccessful();
        } catch (Exception ex) {

        } finally {
            getDatabase().endTransaction();
        }
    }

    public void deleteStory(final Stories.Story story) {

        getDatabase().beginTransaction();
        try {

            getDatabase().delete("table_newsonair", "feed_id = ?", new String[]{story.getId()});
            getDatabase().setTransactionSuccessful();
        } catch (Exception ex) {

        } finally {
            getDatabase().endTransaction();
        }
    }

    /**
     * Maps each feed_id, read as a long, to its download status; an empty table gives an empty
     * map.
     */
    public Map<Long, Integer> getDownloadStatusMap() {

        Map<Long, Integer> map = new HashMap<Long, Integer>();
        String query = "select * from table_newsonair";

        Cursor cursor = getDatabase().rawQuery(query, null);

        if (cursor.moveToNext()) {
            do {
                int downloadStatus = cursor.getInt(cursor.getColumnIndex("download_status"));
                map.put(cursor.getLong(cursor.getColumnIndex("feed_id")), downloadStatus);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return map;
    }


    /**
     * Returns every row newest first. The display_title column overrides the serialized one, since
     * updateDisplayTitle changes only the column.
     */
    public Stories getStories(int storyType) {

        Stories stories = new Stories();

        ArrayList<Stories.Story> storyList = new ArrayList<Stories.Story>();

        SQLiteDatabase db = getDatabase();
           Cursor cursor = null;
        try {
           
            //Query on Existing table
            cursor = db.rawQuery("SELECT * FROM table_newsonair ORDER BY feed_time_stamp DESC", null);


            if (cursor.moveToFirst()) {
                do {
                    String blobString = cursor.getString(cursor.getColumnIndex("feed_content"));
                    String displayTitle = cursor.getString(cursor.getColumnIndex("display_title"));

                    Stories.Story story = (Stories.Story) SerializationUtils.deserialize(blobString);
                    story.setDisplayTitle(displayTitle);
                      storyList.add(story);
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
     * Changes only the column, not the serialized story; getStories applies it when reading.
     */
    public void updateDisplayTitle(String id, String displayTitle) {
        getDatabase().beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("display_title", displayTitle);
            getDatabase().update("table_newsonair", values, "feed_id = ?", new String[]{id});
            getDatabase().setTransactionSuccessful();
        } catch (Exception ex) {

        } finally {
            getDatabase().endTransaction();
        }
    }
}
