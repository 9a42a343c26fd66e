/*
 * Opens the app's SQLite database, named PibDB at schema version 9, and defines its two tables:
 * feed_table for cached feed content with read, offline and bookmark flags, and table_newsonair
 * for News On Air stories with a download status. onCreate builds both tables for a fresh install.
 * onUpgrade adds the columns and tables each older version lacks, and onDowngrade rebuilds
 * feed_table. Every helper built on this class shares one static writable handle through
 * getDatabase, so their reads and writes go to the same connection.
 */
package com.lorbelix.pib.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Static so that every helper instance, including subclasses, shares one handle; it is guarded
     * by the class lock in getDatabase.
     */
    private static SQLiteDatabase writableDatabase;

    public DatabaseHelper(Context context) {
        // Raising the version number here is what makes SQLiteOpenHelper call onUpgrade on
        // existing installs.
        super(context, "PibDB", null, 9);
    }

    @Override

    public void onCreate(SQLiteDatabase db) {

        // One builder is reused for both statements; each block empties it first so the second
        // CREATE does not carry text from the first.
        StringBuilder sb = new StringBuilder();

        //Feed Table
        {
            sb.delete(0, sb.length());
            sb.append("CREATE TABLE IF NOT EXISTS feed_table ");
            sb.append("(feed_id INTEGER PRIMARY KEY ");
            sb.append(", feed_url TEXT ");
            sb.append(", feed_content TEXT");
            sb.append(", feed_time_stamp TEXT");
            // New rows count as dynamic cache unless the writer says otherwise; only dynamic rows
            // are subject to trimming in FeedCache.
            sb.append(", is_dynamic_cache INTEGER DEFAULT (1)");
            sb.append(", is_saved_for_offline INTEGER DEFAULT (0)");
            sb.append(", is_read INTEGER DEFAULT (0)");
            sb.append(", is_bookmarked INTEGER DEFAULT (0)");
            sb.append(")");

            db.execSQL(sb.toString());
        }

        //NewsOnAir Table
        {
            sb.delete(0, sb.length());
            sb.append("CREATE TABLE IF NOT EXISTS table_newsonair ");
            sb.append("(feed_id LONG PRIMARY KEY ");
            sb.append(", title TEXT ");
            sb.append(", display_title TEXT ");
            sb.append(", feed_content TEXT");
            sb.append(", feed_time_stamp TEXT");
            sb.append(", story_type INTEGER");
            sb.append(", download_status INTEGER DEFAULT (1)");
            sb.append(")");

            db.execSQL(sb.toString());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each branch runs when the old version is below its own, so going from 6 straight to 9
        // runs the 7, 8 and 9 branches in order.
        if (oldVersion < 7) {
            // enable page read
            db.execSQL("ALTER TABLE feed_table ADD is_read INTEGER DEFAULT (0)");
        }
        if (oldVersion < 8) {
            StringBuilder sb = new StringBuilder();
            sb.delete(0, sb.length());
            sb.append("CREATE TABLE IF NOT EXISTS table_newsonair ");
            sb.append("(feed_id INTEGER PRIMARY KEY ");
            sb.append(", title TEXT ");
            sb.append(", display_title TEXT ");
            sb.append(", feed_content TEXT");
            sb.append(", feed_time_stamp TEXT");
            sb.append(", story_type INTEGER");
            sb.append(", download_status INTEGER DEFAULT (1)");
            sb.append(")");
            db.execSQL(sb.toString());
        }
        if (oldVersion < 9) {
            db.execSQL("DROP TABLE IF EXISTS newsonair_table");
            StringBuilder sb = new StringBuilder();
            sb.delete(0, sb.length());
            sb.append("CREATE TABLE IF NOT EXISTS table_newsonair ");
            sb.append("(feed_id LONG PRIMARY KEY ");
            sb.append(", title TEXT ");
            sb.append(", display_title TEXT ");
            sb.append(", feed_content TEXT");
            sb.append(", feed_time_stamp TEXT");
            sb.append(", story_type INTEGER");
            sb.append(", download_status INTEGER DEFAULT (1)");
            sb.append(")");
            db.execSQL(sb.toString());
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only feed_table is dropped, and onCreate then recreates it empty; table_newsonair
        // survives because its CREATE uses IF NOT EXISTS.
        db.execSQL("DROP TABLE IF EXISTS feed_table");
        onCreate(db);
    }

    /**
     * Synchronized on the class, as the handle is static, so concurrent callers on any helper get
     * one shared handle. The handle is reopened if it was closed.
     */
    public SQLiteDatabase getDatabase() {
        synchronized (DatabaseHelper.class) {
            if (writableDatabase == null || !writableDatabase.isOpen()) {
                writableDatabase = getWritableDatabase();
            }
            return writableDatabase;
        }
    }
}
