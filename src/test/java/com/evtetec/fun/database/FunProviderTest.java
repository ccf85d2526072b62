/*
 * Covers the favourites content provider the way the app's callers use it through the
 * ContentResolver: rows with an id and a JSON data column are inserted, listed newest first,
 * deleted by id and looked up by id. The isFavourited helper repeats the existence query, so a
 * deletion shows up as a missing row.
 */
package com.evtetec.fun.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FunProviderTest {

    @Test
    public void favouritesAreStoredListedNewestFirstAndRemoved() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        insert(resolver, "a", "{\"id\":\"a\"}");
        // b is inserted second, so it is the row that sorts first under _id DESC.
        insert(resolver, "b", "{\"id\":\"b\"}");

        // The listing callers make: every row, newest first.
        Cursor all = resolver.query(FunContract.FavoriteEntry.CONTENT_URI, null, null, null, "_id DESC");
        List<String> data = new ArrayList<>();
        while (all.moveToNext()) {
            data.add(all.getString(all.getColumnIndex("data")));
        }
        all.close();
        assertEquals("[{\"id\":\"b\"}, {\"id\":\"a\"}]", data.toString());

        // The delete reports one row removed, since only "a" matches.
        assertEquals(1, resolver.delete(FunContract.FavoriteEntry.CONTENT_URI, "id = ?", new String[]{"a"}));
        // The favourited check ContentFragment makes.
        assertFalse(isFavourited(resolver, "a"));
        assertTrue(isFavourited(resolver, "b"));
    }

    private static void insert(ContentResolver resolver, String id, String data) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("data", data);
        resolver.insert(FunContract.FavoriteEntry.CONTENT_URI, values);
    }

    private static boolean isFavourited(ContentResolver resolver, String id) {
        // Only the id column is fetched; moveToFirst is true exactly when a row matched, and the
        // cursor is closed before returning.
        Cursor cursor = resolver.query(FunContract.FavoriteEntry.CONTENT_URI, new String[]{"id"}, "id = ?", new String[]{id}, null);
        boolean found = cursor.moveToFirst();
        cursor.close();
        return found;
    }
}
