/*
 * Declares the track table in the shared database, holding for each track an artist id, an album
 * id, a path and a was_recognised value, all as text. ParentSqlTable's constructor calls this
 * createTable, and TrackHolder copies one cursor row into strings.
 */
package com.alrinia.musicplayerproject.database_tables;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class LibraryAllTrackTable extends ParentSqlTable{

    private final String DATABASE_NAME = "MusicPlayerProjectDatabase";
    private final String TABLE_NAME = "LibraryAllTrackTable";
    public static final String ID = "___id";
    public static final String ARTIST_ID = "artist_id";
    public static final String ALBUM_ID = "album_id";
    public static final String SD_PATH = "sd_path";
    public static final String WAS_RECOGNISED = "was_recognised";

    public LibraryAllTrackTable(Context context) {
        super(context);
    }

    @Override
    protected void createTable(SQLiteDatabase mDataBase) {

        // Runs inside the parent constructor, before this class's fields are set, and TABLE_NAME
        // still works because it is a compile-time constant.
        String createTableQuery = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                ID + " integer primary key autoincrement," +
                ARTIST_ID + " text," +
                ALBUM_ID + " text," +
                SD_PATH + " text," +
                WAS_RECOGNISED + " text" +
                ");";

        try {
            mDataBase.execSQL(createTableQuery);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class TrackHolder {
        public TrackHolder() {}
        /**
         * Each column is found by name in the row the cursor is on, so the cursor must be
         * positioned and hold all five columns. As an inner class, it needs a table instance.
         */
        public TrackHolder(Cursor cursor) {
            this.id = cursor.getString(cursor.getColumnIndex(ID));
            this.artist_id = cursor.getString(cursor.getColumnIndex(ARTIST_ID));
            this.album_id = cursor.getString(cursor.getColumnIndex(ALBUM_ID));
            this.sd_path = cursor.getString(cursor.getColumnIndex(SD_PATH));
            this.was_recognised = cursor.getString(cursor.getColumnIndex(WAS_RECOGNISED));
        }
        public String id;
        public String artist_id;
        public String album_id;
        public String sd_path;
        public String was_recognised;
    }
}
