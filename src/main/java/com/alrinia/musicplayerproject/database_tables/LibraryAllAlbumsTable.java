/*
 * Declares the album table in the shared database. The ParentSqlTable constructor calls this
 * createTable with its open connection, which makes the table if it is absent, and AlbumHolder
 * turns one cursor row into strings.
 */
package com.alrinia.musicplayerproject.database_tables;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class LibraryAllAlbumsTable extends ParentSqlTable{

    private final String TABLE_NAME = "LibraryAllAlbumsTable";
    public static final String ID = "___id";
    public static final String ALBUM_TITLE = "album_title";
    public static final String ARTIST_ID = "artist_id";

    private Context mContext;

    DataBaseHelper mDbHelper;
    SQLiteDatabase mDataBase;

    public LibraryAllAlbumsTable (Context context) {
        super(context);
    }

    @Override
    protected void createTable(SQLiteDatabase mDataBase) {

        // TABLE_NAME is a compile-time constant, so it already has its value here even though this
        // runs from the parent constructor.
        String createTableQuery = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                ID + " integer primary key autoincrement," +
                ALBUM_TITLE + " text," +
                ARTIST_ID + " text" +
                ");";

        try {
            mDataBase.execSQL(createTableQuery);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An inner class, so building one needs a table instance, and the cursor must sit on a row
     * that has all three columns.
     */
    public class AlbumHolder {
        public AlbumHolder() { }
        public AlbumHolder(Cursor cursor) {
            this.id = cursor.getString(cursor.getColumnIndex(ID));
            this.album_title = cursor.getString(cursor.getColumnIndex(ALBUM_TITLE));
            this.artist_id = cursor.getString(cursor.getColumnIndex(ARTIST_ID));
        }
        public String id;
        public String album_title;
        public String artist_id;
    }
}
