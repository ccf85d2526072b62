/*
 * Opens fun.db through SQLiteOpenHelper, which runs onCreate once, when the file does not exist
 * yet, to make the favourites table that FunProvider reads and writes.
 */
package com.evtetec.fun.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evtetec.fun.database.FunContract.FavoriteEntry;

/**
 * Creates the favourites database.
 */
public class FunDbHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "fun.db";
    private static final int DATABASE_VERSION = 1;

    public FunDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // _ID is the autoincrement row key; COLUMN_ID holds the asset id as text with no unique
        // constraint, so nothing in the table stops the same asset being stored twice.
        db.execSQL("CREATE TABLE " + FavoriteEntry.TABLE_NAME + " ("
                + FavoriteEntry._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + FavoriteEntry.COLUMN_ID + " TEXT, "
                + FavoriteEntry.COLUMN_DATA + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
