/*
 * Exposes the favourites table of FunDbHelper as a ContentProvider: each operation ignores the
 * Uri's path and works on the one table, passing the caller's selection and arguments to SQLite.
 * Query cursors are registered for changes on the Uri they were asked with, and insert and delete
 * notify the Uri they were given, so an observer of that Uri learns when favourites change.
 */
package com.evtetec.fun.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.evtetec.fun.database.FunContract.FavoriteEntry;

/**
 * Serves the favourites table at FavoriteEntry.CONTENT_URI: query, insert and delete, with the
 * callers' selections and their values passed as arguments.
 */
public class FunProvider extends ContentProvider {

    /**
     * Made in onCreate; the database file is only opened on the first getReadableDatabase or
     * getWritableDatabase call.
     */
    private FunDbHelper dbHelper;

    @Override
    public boolean onCreate() {
        dbHelper = new FunDbHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = dbHelper.getReadableDatabase().query(FavoriteEntry.TABLE_NAME,
                projection, selection, selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/" + FunContract.CONTENT_AUTHORITY + "/" + FunContract.PATH_FAVORITES;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // SQLite returns -1 when the row could not be inserted, which becomes null here with no
        // change announced.
        long rowId = dbHelper.getWritableDatabase().insert(FavoriteEntry.TABLE_NAME, null, values);
        if (rowId < 0) {
            return null;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        // Example: a new row with _ID 7 gives CONTENT_URI followed by /7, whatever Uri the caller
        // passed in.
        return ContentUris.withAppendedId(FavoriteEntry.CONTENT_URI, rowId);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int rows = dbHelper.getWritableDatabase().delete(FavoriteEntry.TABLE_NAME, selection, selectionArgs);
        // Observers are only told when rows went away; a null selection deletes every row.
        if (rows > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return rows;
    }

    /**
     * Nothing updates a favourite; callers delete and insert instead.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("update is not supported");
    }
}
