/*
 * Stores playback bookmarks as rows of a SQLite table in the MusicPlayerProjectDatabase file. The
 * constructor opens a writable connection through the inner helper and creates the table if it is
 * absent, and every method then uses that one connection. Inserts run on a short-lived background
 * thread inside a transaction, while reads and deletes run on the caller's thread. So getBookmarks
 * called right after addNewBookmark may not yet see the new row.
 */
package com.alrinia.musicplayerproject.database_tables;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BookmarksTable {

    public static final String ID = "_id";
    public static final String TITLE = "title";
    public static final String FILEPATH = "filepath";
    public static final String PLAYBACKPOSITION_BYTES = "playbackposition_bytes";
    public static final String PLAYBACKPOSITION_FORMATTED_TIME = "playbackposition_formatted_time";
    /**
     * The same file name ParentSqlTable uses, so bookmarks sit in one database with the library
     * tables.
     */
    private final String DATABASE_NAME = "MusicPlayerProjectDatabase";
    private final String TABLE_NAME = "BookmarksTable";

    private Context mContext;

    DataBaseHelper dbHelper;
    SQLiteDatabase dataBase;

    public BookmarksTable(Context mContext) {
        this.mContext = mContext;
        dbHelper = new DataBaseHelper(this.mContext);
        dataBase = dbHelper.getWritableDatabase();
        Log.d("LOG_TAG","createTable(mDataBase);");
        // The helper's onCreate is empty, so the table is made here, and IF NOT EXISTS turns every
        // later construction into a no-op.
        createTable(dataBase);
    }

    public void addNewBookmark(final BookmarkHolder itemToAdd) {

        // Each call builds its own executor, so two quick adds run on separate threads in no set
        // order, and the method returns before the row is written.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.submit(new Runnable() {
            @Override
            public void run() {
                // Placeholders follow the column list in this statement, not the table's column
                // order, and bindString rejects null, so all four holder fields must be set.
                SQLiteStatement statement = dataBase.compileStatement(
                        "INSERT INTO " + TABLE_NAME + " (title, playbackposition_bytes, playbackposition_formatted_time, filepath) VALUES (?,?,?,?);");

                dataBase.beginTransaction();
                statement.clearBindings();

                statement.bindString(1, itemToAdd.title);
                statement.bindString(2, itemToAdd.playbackposition_bytes);
                statement.bindString(3, itemToAdd.playbackposition_time);
                statement.bindString(4, itemToAdd.filepath);

                statement.execute();

                // Without this mark, endTransaction would roll the insert back.
                dataBase.setTransactionSuccessful();
                dataBase.endTransaction();
            }
        });
        // the insert still runs; the thread ends after it
        executor.shutdown();

    }

    /**
     * Returns every bookmark newest first, because ids autoincrement and the query sorts them
     * descending. An empty table gives an empty list, since moveToFirst is then false.
     */
    public ArrayList<BookmarkHolder> getBookmarks() {
        ArrayList<BookmarkHolder> dataSet = new ArrayList<BookmarkHolder>() {};
        Cursor cursor;
        int idColumnIndex, titleColumnIndex, filePathColumnIndex, playbackPositionColumnIndex, playbackTimeColumnIndex;

        String selectQuery = "SELECT * FROM " + TABLE_NAME + " ORDER BY " + ID + " DESC;";
        Log.d("LOG_TAG",selectQuery);
        cursor = dataBase.rawQuery(selectQuery, null);
        if (cursor != null & cursor.moveToFirst()) {
            idColumnIndex = cursor.getColumnIndex(ID);
            titleColumnIndex = cursor.getColumnIndex(TITLE);
            filePathColumnIndex = cursor.getColumnIndex(FILEPATH);
            playbackPositionColumnIndex = cursor.getColumnIndex(PLAYBACKPOSITION_BYTES);
            playbackTimeColumnIndex = cursor.getColumnIndex(PLAYBACKPOSITION_FORMATTED_TIME);
            cursor.moveToFirst();
            do {
                BookmarkHolder holder = new BookmarkHolder();
                holder.id = cursor.getString(idColumnIndex);
                holder.title = cursor.getString(titleColumnIndex);
                holder.filepath = cursor.getString(filePathColumnIndex);
                holder.playbackposition_bytes = cursor.getString(playbackPositionColumnIndex);
                holder.playbackposition_time = cursor.getString(playbackTimeColumnIndex);
                dataSet.add(holder);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return dataSet;
    }

    /**
     * Returns true only when a row with that id was removed; an unknown id, or a failure that is
     * caught and printed, gives false.
     */
    public boolean deleteBookmark(String id) {
        boolean returnValue = false;
        try {
            Log.d("LOG_TAG","DELETE FROM " + TABLE_NAME + " WHERE '_id' ='" + id + "' ;");
            returnValue = dataBase.delete(TABLE_NAME, "_id=?", new String[]{id}) > 0;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnValue;
    }

    private void createTable(SQLiteDatabase mDataBase) {

        String createTableQuery = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                ID + " integer primary key autoincrement," +
                TITLE + " text," +
                FILEPATH + " text," +
                PLAYBACKPOSITION_FORMATTED_TIME + " text," +
                PLAYBACKPOSITION_BYTES + " text" +
                ");";

        try {
            mDataBase.execSQL(createTableQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Version 1 with empty callbacks, so the helper only opens or creates the file and createTable
     * owns the schema.
     */
    class DataBaseHelper extends SQLiteOpenHelper {

        public DataBaseHelper(Context context) {
            super(context, DATABASE_NAME, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /**
     * Plain carrier for one row. addNewBookmark ignores id because the database assigns it, and
     * getBookmarks fills all five fields.
     */
    public static class BookmarkHolder {
        public String id;
        public String title;
        public String filepath;
        public String playbackposition_bytes;
        public String playbackposition_time;
    }
}
