/*
 * Keeps the user's answer to a rating prompt in the app's default shared preferences, along with
 * counts of saves, shares, favorites, copies and prints, and uses them to decide whether the
 * prompt should appear. Each increment reads the stored count and writes back that value plus one
 * with apply. The new value is visible to later reads at once, while the disk write happens in the
 * background.
 */
package com.evtetec.fun.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

public class RatingsHelper {
    static final String TAG = "RatingsHelper";


    SharedPreferences preferences;

    public RatingsHelper(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public int getRatingOption() {
        // -1 means no answer has been stored yet; shouldShowRating treats 0 as no, 1 as yes and 2
        // as not yet.
        return preferences.getInt("rating_option", -1);
    }

    public void setRatingOption(int value) {
        preferences.edit().putInt("rating_option", value).apply();
    }

    public int getSaveCount() {
        return preferences.getInt("rating_save_asset_count", 0);
    }

    public void incrementSaveCount() {

        int currentValue = getSaveCount() + 1;
        preferences.edit().putInt("rating_save_asset_count", currentValue).apply();

    }

    public int getShareCount() {
        return preferences.getInt("rating_share_asset_count", 0);
    }

    public void incrementShareCount() {

        int currentValue = getShareCount() + 1;
        preferences.edit().putInt("rating_share_asset_count", currentValue).apply();
    }

    public int getFavoriteCount() {
        return preferences.getInt("rating_favorite_asset_count", 0);
    }

    public void incrementFavoriteCount() {

        int currentValue = getFavoriteCount() + 1;
        preferences.edit().putInt("rating_favorite_asset_count", currentValue).apply();
    }

    public int getCopyCount() {
        return preferences.getInt("rating_copy_asset_count", 0);
    }

    public void incrementCopyCount() {

        int currentValue = getCopyCount() + 1;
        preferences.edit().putInt("rating_copy_asset_count", currentValue).apply();
    }

    public int getPrintCount() {
        return preferences.getInt("rating_print_asset_count", 0);
    }

    public void incrementPrintCount() {

        int currentValue = getPrintCount() + 1;
        preferences.edit().putInt("rating_print_asset_count", currentValue).apply();
    }

    /**
     * Resets all five counters in one edit but leaves the stored rating option untouched.
     */
    public void clearCounts() {

        preferences.edit()
                .putInt("rating_save_asset_count", 0)
                .putInt("rating_share_asset_count", 0)
                .putInt("rating_favorite_asset_count", 0)
                .putInt("rating_copy_asset_count", 0)
                .putInt("rating_print_asset_count", 0)
                .apply();
    }


    public boolean shouldShowRating() {

        final int no = 0;
        final int yes = 1;
        final int notYet = 2;

        boolean show = false;
        int preference = getRatingOption();
        // A stored yes or no stops the prompt for good; any other value reaches the checks below.
        if (preference != yes && preference != no) {
            int saveCount = getSaveCount();
            int shareCount = getShareCount();
            int copyCount = getCopyCount();
            int printCount = getPrintCount();
            // The favorite count is not part of this total.
            int total = saveCount + shareCount + copyCount + printCount;
            Log.d(TAG, "rating shouldShowRating:  save " + saveCount + " , share " + shareCount + " ,copy " + copyCount + " ,print " + printCount);
            // With no answer stored, the prompt shows after six actions: for example, 3 saves, 2
            // shares and 1 copy give 6, which is more than 5. After not yet it waits for 30, and
            // any other stored value gives false.
            if (preference == -1) {
                show = total > 5;
            } else if (preference == notYet) {
                show = total >= 30;
            }
        }
        return show;
    }
}
