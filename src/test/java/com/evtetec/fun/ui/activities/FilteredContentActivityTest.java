/*
 * Robolectric tests of the category screen: a CMS category pages its stream in blocks, and the
 * favourites category lists stored favourites newest first, with an empty-state view when there
 * are none. Removing a favourite asks through a dialog before deleting it. Each test starts from
 * MenuTestSupport's set-up and its CMS data. Favourites are stored before the screen opens, and
 * the checks read back both the pager's assets and the provider's rows.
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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.evtetec.fun.ui.activities.MenuTestSupport.addFavourite;
import static com.evtetec.fun.ui.activities.FeedTestSupport.idle;
import static com.evtetec.fun.ui.activities.MenuTestSupport.image;
import static com.evtetec.fun.ui.activities.MenuTestSupport.pressDialogButton;
import static com.evtetec.fun.ui.activities.FeedTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class FilteredContentActivityTest {

    /**
     * Base address returned by MenuTestSupport.setUp, used to build the favourite image assets.
     */
    private String base;

    /**
     * Runs before each test, so every screen opened in a test sees fresh support state and the
     * loaded CMS data.
     */
    @Before
    public void setUp() {
        base = MenuTestSupport.setUp();
        MenuTestSupport.loadCms();
    }

    /**
     * Builds and fully starts the screen for one category: the name is what each asset's category
     * is checked against, and the key selects the source, e.g. "favorites" for stored favourites.
     */
    private static FilteredContentActivity open(String name, String key) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FilteredContentActivity.class)
                .putExtra(FilteredContentActivity.INTENT_CATEGORY_NAME, name)
                .putExtra(FilteredContentActivity.INTENT_CATEGORY_KEY, key);
        return Robolectric.buildActivity(FilteredContentActivity.class, intent).setup().get();
    }

    /**
     * FilteredContentActivity is passed here as a MainActivity, so it shares the feed's viewPager;
     * the adapter can still be null right after start, which the first test's wait allows for.
     */
    private static AssetPagerAdapter adapter(MainActivity activity) {
        return (AssetPagerAdapter) activity.viewPager.getAdapter();
    }

    /**
     * Asset ids in pager order, compared against the expected orderings.
     */
    private static List<String> ids(MainActivity activity) {
        List<String> ids = new ArrayList<>();
        for (Asset asset : adapter(activity).getAssetList()) {
            ids.add(asset.getId());
        }
        return ids;
    }

    /**
     * Rows come back from the favourites provider with no sort order requested; the tests find
     * them in insertion order, unlike the screen's newest-first list.
     */
    private static List<String> storedIds() {
        List<String> ids = new ArrayList<>();
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                .query(FunContract.FavoriteEntry.CONTENT_URI, null, null, null, null);
        while (c.moveToNext()) {
            ids.add(c.getString(c.getColumnIndex(FunContract.FavoriteEntry.COLUMN_ID)));
        }
        c.close();
        return ids;
    }

    @Test
    public void categoryFeedShowsItsStreamAndPagesFurther() throws Exception {
        final FilteredContentActivity activity = open("New!", "new");
        // "New!" holds 32 stream items: the first block of 30, then the rest when the end is near.
        waitFor(() -> adapter(activity) != null && adapter(activity).getCount() == 30);
        for (Asset asset : adapter(activity).getAssetList()) {
            assertEquals("New!", asset.getCategory());
        }
        assertEquals("vid-surf-dog", ids(activity).get(0));

        // Position 29 is the last item of the first block; the remaining two are appended after
        // it, so index 30 is the first item of the second fetch.
        activity.viewPager.setCurrentItem(29, false);
        waitFor(() -> adapter(activity).getCount() == 32);
        assertEquals("img-rainbow-4", ids(activity).get(30));
    }

    @Test
    public void favouritesAreListedNewestFirst() throws Exception {
        // Opened before any favourite is stored, to check the empty-state container.
        FilteredContentActivity empty = open("Favorites", "favorites");
        idle();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.no_fav_container).getVisibility());

        addFavourite(image(base, "fav-old", "img_red.png"));
        addFavourite(image(base, "fav-new", "img_blue.png"));
        // A fresh screen is opened because the first one loaded its list while the store was
        // empty.
        final FilteredContentActivity activity = open("Favorites", "favorites");
        waitFor(() -> adapter(activity).getCount() == 2);
        assertEquals(Arrays.asList("fav-new", "fav-old"), ids(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.no_fav_container).getVisibility());
    }

    @Test
    public void removingAFavouriteAsksFirstThenRemovesIt() throws Exception {
        addFavourite(image(base, "fav-old", "img_red.png"));
        addFavourite(image(base, "fav-new", "img_blue.png"));
        final FilteredContentActivity activity = open("Favorites", "favorites");
        // The heart button lives in page 0's fragment view, so the wait covers the fragment and
        // its view as well as the count.
        waitFor(() -> adapter(activity).getCount() == 2 && adapter(activity).getRegisteredFragment(0) != null
                && adapter(activity).getRegisteredFragment(0).getView() != null);

        // Page 0 holds fav-new, the newest; the negative button cancels, so both stored rows
        // remain.
        adapter(activity).getRegisteredFragment(0).getView().findViewById(R.id.heart).performClick();
        idle();
        pressDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Arrays.asList("fav-old", "fav-new"), storedIds());

        adapter(activity).getRegisteredFragment(0).getView().findViewById(R.id.heart).performClick();
        idle();
        // The positive button confirms: fav-new's row is deleted at once, while the pager updates
        // later, hence the wait that follows.
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("fav-old"), storedIds());
        waitFor(() -> ids(activity).equals(Arrays.asList("fav-old")));
        assertEquals(View.GONE, activity.heartInActivity.getVisibility());
    }
}
