package com.evtetec.fun.ui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;

import com.evtetec.fun.AndroidApplication;
import com.evtetec.fun.database.FunContract;
import com.evtetec.fun.testutil.StandIn;
import com.evtetec.fun.ui.models.Asset;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;


import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared set-up of the menu, search, about and settings tests: the stand-in server, the CMS page
 * the feed would have loaded, stored favourites, and waiting for the app's background work.
 */
final class MenuTestSupport {

    private MenuTestSupport() {
    }

    /**
     * Points the app at the stand-in server and lets video pages prepare.
     */
    static String setUp() {
        String base = StandIn.url();
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        FeedTestSupport.prefs().edit().putInt("pref_age", 20).commit();
        return base;
    }

    /**
     * Loads the CMS page through the app's own client, as the feed does before the menu opens.
     */
    static void loadCms() {
        AndroidApplication.getCMS().setCmsResponse(AndroidApplication.getApplicationComponent().apiAdapter()
                .getProductionCms(AndroidApplication.getCellophaneHeader(), AndroidApplication.getCountryEndPoint())
                .toBlocking().first(), AndroidApplication.getApplicationComponent().gson());
    }

    static Asset image(String base, String id, String file) {
        return new Asset.Builder().id(id).type(Asset.JPEG).title(id).category("New!")
                .url(base + "/files/" + file).shareLink(base + "/share/" + id).build();
    }

    /**
     * Stores a favourite as the heart does: its id and the asset as JSON.
     */
    static void addFavourite(Asset asset) {
        ContentValues values = new ContentValues();
        values.put(FunContract.FavoriteEntry.COLUMN_ID, asset.getId());
        values.put(FunContract.FavoriteEntry.COLUMN_DATA, AndroidApplication.getApplicationComponent().gson().toJson(asset));
        RuntimeEnvironment.getApplication().getContentResolver().insert(FunContract.FavoriteEntry.CONTENT_URI, values);
    }

    /**
     * Presses a button of the dialog now showing.
     */
    static void pressDialogButton(int which) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no dialog", dialog);
        dialog.getButton(which).performClick();
        FeedTestSupport.idle();
    }

    static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
