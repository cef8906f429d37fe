/*
 * Shared base for the library tables. The constructor opens a writable connection to
 * MusicPlayerProjectDatabase through the helper, then calls createTable, which subclasses override
 * with their own schema.
 */
package com.alrinia.musicplayerproject.database_tables;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ParentSqlTable {

    protected final String DATABASE_NAME = "MusicPlayerProjectDatabase";

    DataBaseHelper mDbHelper;
    SQLiteDatabase mDataBase;
    private Context mContext;

    public ParentSqlTable(Context context) {
        mContext = context;
        mDbHelper = new DataBaseHelper(mContext);
        mDataBase = mDbHelper.getWritableDatabase();
        // Called during construction, so overrides run before subclass fields are initialised.
        createTable(mDataBase);
    }

    protected void createTable(SQLiteDatabase mDataBase) { }

    /**
     * Empty callbacks at version 1, so schema work is left to createTable.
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
}
