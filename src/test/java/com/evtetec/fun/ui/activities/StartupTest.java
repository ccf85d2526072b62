/*
 * Drives the startup screens AgeGateActivity and ChooseThemeActivity, and checks what each step
 * writes to the preferences that prefs returns and which activity it starts next. A stored
 * pref_age marks a returning user, who goes from the splash page straight to MainActivity. A new
 * user must enter an accepted age before going on to theme choice. Empty, 0 and 150 are refused
 * and 25 is accepted. The chosen theme must be stored before next opens the feed. Denying both
 * storage permissions must set the StorageDoNotShowPermission flag.
 */
package com.evtetec.fun.ui.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.evtetec.fun.R;
import com.evtetec.fun.ui.adapters.AgeGateAdapter;
import com.evtetec.fun.ui.fragments.AgeGateFragment;
import com.evtetec.fun.ui.fragments.SplashFragment;
import com.evtetec.fun.ui.wedgits.OneDirectionViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.evtetec.fun.ui.activities.FeedTestSupport.idle;
import static com.evtetec.fun.ui.activities.FeedTestSupport.prefs;
import static com.evtetec.fun.ui.activities.FeedTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    @Before
    public void setUp() throws Exception {
        // The age test expects pref_age to read as the default -1 after refused input, so each
        // test must start with no age stored.
        FeedTestSupport.setUp();
    }

    /**
     * The cast fails if the layout's view_pager is not a OneDirectionViewPager.
     */
    private static OneDirectionViewPager pager(AgeGateActivity activity) {
        return (OneDirectionViewPager) activity.findViewById(R.id.view_pager);
    }

    @Test
    public void splashThenReturningUserSwipesIntoFeed() {
        // An age already in preferences is what makes this a returning user. commit writes it
        // synchronously, before the activity is built and reads it.
        prefs().edit().putInt("pref_age", 30).commit();
        AgeGateActivity activity = Robolectric.buildActivity(AgeGateActivity.class).setup().get();
        idle();
        AgeGateAdapter adapter = (AgeGateAdapter) pager(activity).getAdapter();
        assertTrue(adapter.getRegisteredFragment(0) instanceof SplashFragment);

        // With an age stored, moving past the splash page starts MainActivity and finishes this
        // activity instead of showing age entry.
        pager(activity).setCurrentItem(1);
        idle();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void ageEntryRefusesBadAgesAndStoresAGoodOne() {
        AgeGateActivity activity = Robolectric.buildActivity(AgeGateActivity.class).setup().get();
        // With no age stored, page 1 is the age entry fragment. It is fetched from the adapter's
        // registered fragments after idle, so its view exists.
        pager(activity).setCurrentItem(1);
        idle();
        AgeGateFragment fragment = (AgeGateFragment) ((AgeGateAdapter) pager(activity).getAdapter()).getRegisteredFragment(1);
        EditText age = (EditText) fragment.getView().findViewById(R.id.edit_age);
        TextView done = (TextView) fragment.getView().findViewById(R.id.done);

        // Each bad value must both disable done and set the error text. The value is passed as the
        // assertion message, so a failure names the input that caused it.
        for (String bad : new String[]{"", "0", "150"}) {
            age.setText(bad);
            assertFalse(bad, done.isEnabled());
            assertEquals(bad, "Please enter a valid age.", String.valueOf(age.getError()));
        }
        // performClick runs the listener even on a disabled view, so this checks that the click
        // handler itself refuses to store the bad age.
        done.performClick();
        idle();
        assertEquals(-1, prefs().getInt("pref_age", -1));

        age.setText("25");
        assertTrue(done.isEnabled());
        done.performClick();
        idle();

        assertEquals(25, prefs().getInt("pref_age", -1));
        Intent next = shadowOf(activity).getNextStartedActivity();
        // A new user goes on to theme choice rather than the feed, and the intent carries
        // IN_STARTUP_EXTRA set to true.
        assertEquals(ChooseThemeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra(ChooseThemeActivity.IN_STARTUP_EXTRA, false));
    }

    @Test
    public void refusingBothStoragePermissionsForGoodIsKept() {
        AgeGateActivity activity = Robolectric.buildActivity(AgeGateActivity.class).setup().get();
        // Request code 1 with both permissions denied. The callback is called directly, so no
        // permission dialog is involved.
        activity.onRequestPermissionsResult(1,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});

        assertTrue(prefs().getBoolean("StorageDoNotShowPermission", false));
    }

    @Test
    public void firstThemeChoiceIsStoredAndNextOpensTheFeed() throws Exception {
        // With IN_STARTUP_EXTRA true, the next button on the theme screen must lead to
        // MainActivity.
        Intent intent = new Intent().putExtra(ChooseThemeActivity.IN_STARTUP_EXTRA, true);
        ChooseThemeActivity activity = Robolectric.buildActivity(ChooseThemeActivity.class, intent).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        // Themes arrive asynchronously, so waitFor polls until the adapter holds three themes and
        // more than one row is laid out, because the second row is clicked below.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3 && list.getChildCount() > 1);

        ChooseThemeActivity.AvailableThemeViewHolder holder =
                (ChooseThemeActivity.AvailableThemeViewHolder) list.getChildViewHolder(list.getChildAt(1));
        // The key is read from the holder before the click so it can be compared with what reaches
        // the preferences.
        String key = holder.getAvailableTheme().getKey();
        list.getChildAt(1).performClick();
        idle();

        assertEquals(key, prefs().getString("theme_key", null));
        // Besides its key, the chosen theme must be stored as non-empty text under theme_json.
        assertTrue(prefs().getString("theme_json", "").length() > 0);

        activity.findViewById(R.id.next).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
