/*
 * Declares the artist table, a key plus a text title, in the shared database. ParentSqlTable's
 * constructor runs this createTable, and ArtistHolder reads one cursor row into strings.
 */
package com.alrinia.musicplayerproject.database_tables;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class LibraryAllArtistsTable extends ParentSqlTable {

    public static final String ID = "___id";
    public static final String ARTIST_TITLE = "artist_title";
    private final String DATABASE_NAME = "MusicPlayerProjectDatabase";
    private final String TABLE_NAME = "LibraryAllArtistsTable";

    public LibraryAllArtistsTable(Context context) {
        super(context);
    }

    @Override
    protected void createTable(SQLiteDatabase mDataBase) {

        // Runs from the parent constructor, so it relies only on compile-time constants such as
        // TABLE_NAME.
        String createTableQuery = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                ID + " integer primary key autoincrement," +
                ARTIST_TITLE + " text" +
                ");";

        try {
            mDataBase.execSQL(createTableQuery);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An inner class, so creating one needs a table instance, and the cursor must already be on a
     * row.
     */
    public class ArtistHolder {
        public String id;
        public String artist_title;

        public ArtistHolder() { }
        public ArtistHolder(Cursor cursor) {
            this.id = cursor.getString(cursor.getColumnIndex(ID));
            this.artist_title = cursor.getString(cursor.getColumnIndex(ARTIST_TITLE));
        }
    }
}
