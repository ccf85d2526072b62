package com.evtetec.fun.database;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Names of the favourites store that FunProvider serves.
 */
public final class FunContract {

    public static final String CONTENT_AUTHORITY = "com.evtetec.microcontent_goo.favorites";
    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);
    public static final String PATH_FAVORITES = "favorites";

    private FunContract() {
    }

    /**
     * One row per favourited asset: its id and the Asset as JSON.
     */
    public static final class FavoriteEntry implements BaseColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_FAVORITES).build();

        public static final String TABLE_NAME = "favorites";
        public static final String COLUMN_ID = "id";
        public static final String COLUMN_DATA = "data";
    }
}
