/*
 * Checks that the single-content screen, opened on one favourite, pages through only that asset,
 * and that the screen's heart removes the favourite only after the dialog is confirmed. Two
 * favourites are stored first so the test can tell that removal touches only the shown one. The
 * stored helper counts the favourite's rows to check this. Cancelling must leave the row in place
 * and the screen open, while confirming deletes the row and finishes the activity.
 */
package com.evtetec.fun.ui.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;

import com.evtetec.fun.R;
import com.evtetec.fun.database.FunContract;
import com.evtetec.fun.ui.adapters.AssetPagerAdapter;
import com.evtetec.fun.ui.models.Asset;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.evtetec.fun.ui.activities.MenuTestSupport.addFavourite;
import static com.evtetec.fun.ui.activities.FeedTestSupport.idle;
import static com.evtetec.fun.ui.activities.MenuTestSupport.image;
import static com.evtetec.fun.ui.activities.MenuTestSupport.pressDialogButton;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SingleContentActivityTest {

    /**
     * Queries the favourites content provider directly for rows whose id column equals the given
     * id, so 1 means stored and 0 means removed. The cursor is closed before the count is
     * returned.
     */
    private static int stored(String id) {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(FunContract.FavoriteEntry.CONTENT_URI,
                null, "id = ?", new String[]{id}, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void showsTheOneFavouriteAndRemoveDeletesItAndGoesBack() {
        String base = MenuTestSupport.setUp();
        MenuTestSupport.loadCms();
        Asset kept = image(base, "fav-kept", "img_green.png");
        Asset shown = image(base, "fav-shown", "img_teal.png");
        // Both assets are favourites, but only shown goes into the intent. The kept one proves
        // that the adapter holds a single page rather than every favourite, and later that removal
        // spares other rows.
        addFavourite(kept);
        addFavourite(shown);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SingleContentActivity.class)
                .putExtra(SingleContentActivity.MAIN_ASSET, shown);
        SingleContentActivity activity = Robolectric.buildActivity(SingleContentActivity.class, intent).setup().get();
        idle();
        AssetPagerAdapter adapter = (AssetPagerAdapter) activity.viewPager.getAdapter();
        assertEquals(1, adapter.getCount());
        assertEquals("fav-shown", adapter.getAssetList().get(0).getId());
        assertEquals(View.VISIBLE, activity.unfavoriteInside.getVisibility());

        // The screen's own heart, over the page's heart, is the remove button.
        View remove = activity.heartInActivity;
        remove.performClick();
        idle();
        // The negative button cancels, so the row must still be there and the activity must not be
        // finishing.
        pressDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, stored("fav-shown"));
        assertFalse(activity.isFinishing());

        // A second click brings the dialog up again, so the dialog is shown on each click rather
        // than only once.
        remove.performClick();
        idle();
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, stored("fav-shown"));
        assertEquals(1, stored("fav-kept"));
        assertTrue(activity.isFinishing());
    }
}
