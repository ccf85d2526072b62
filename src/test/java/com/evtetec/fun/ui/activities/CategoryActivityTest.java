/*
 * Robolectric tests of the category menu, run with native graphics on a tall 480 by 1200 dp screen
 * so the grid, the tutorial arrows and the buttons get real sizes and positions. Every test loads
 * the content catalogue in setUp and then starts the menu through startMenu, which writes the
 * tutorial flag to preferences before building the activity and advances the virtual clock far
 * enough for the grid to fill. The tests check the grid's names and images, the three-step
 * first-run tutorial, the screen each button opens and the confirmation in front of the terms
 * link.
 */
package com.evtetec.fun.ui.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtetec.fun.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.evtetec.fun.ui.activities.FeedTestSupport.idle;
import static com.evtetec.fun.ui.activities.MenuTestSupport.nextStarted;
import static com.evtetec.fun.ui.activities.FeedTestSupport.prefs;
import static com.evtetec.fun.ui.activities.MenuTestSupport.pressDialogButton;
import static com.evtetec.fun.ui.activities.FeedTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h1200dp")
public class CategoryActivityTest {

    @Before
    public void setUp() {
        MenuTestSupport.setUp();
        // The catalogue is loaded here, before any test builds the menu that lists its categories.
        MenuTestSupport.loadCms();
    }

    /**
     * Kept in a field so a test can pause and stop the first menu before it builds a second one.
     */
    private ActivityController<CategoryActivity> menu;

    private CategoryActivity startMenu(boolean seenTutorial) {
        // commit writes the flag synchronously rather than in the background, so the activity
        // built on the next line reads the value just set.
        prefs().edit().putBoolean("seen_tutorial", seenTutorial).commit();
        menu = Robolectric.buildActivity(CategoryActivity.class).setup();
        CategoryActivity activity = menu.get();
        // The grid is filled one item every 70 ms, starting 500 ms after resume. The clock stops
        // short of the idle animations, which loop for as long as the menu shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        return activity;
    }

    /**
     * Returns 0 while the view shows no bitmap yet; no opaque colour equals 0, so a waitFor on a
     * colour keeps polling until the image arrives. Otherwise it samples the middle pixel, e.g.
     * (50, 50) for a 100 by 100 bitmap.
     */
    private static int centrePixel(ImageView view) {
        Drawable d = view.getDrawable();
        if (!(d instanceof BitmapDrawable)) {
            return 0;
        }
        android.graphics.Bitmap b = ((BitmapDrawable) d).getBitmap();
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    @Test
    public void menuShowsTheCmsCategoriesWithTheirImages() throws Exception {
        final CategoryActivity activity = startMenu(true);
        final RecyclerView grid = activity.findViewById(R.id.recycler_view);

        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.category_name)).getText().toString());
        }
        // The tall screen keeps all seven tiles laid out as children, which getChildAt needs,
        // since it only reaches views the grid has attached.
        assertEquals(Arrays.asList("New!", "Cute", "Animals", "Food", "Fail", "Weird", "Favorites"), names);
        assertTrue(prefs().getBoolean("content_page_viewed", false));
        // The selected (default) theme puts its own image over each category's icon: the red one.
        final ImageView icon = grid.getChildAt(0).findViewById(R.id.category_image);
        // The colour is opaque ARGB; polling covers the theme image loading after the tile is
        // drawn.
        waitFor(() -> centrePixel(icon) == 0xFFFF5A5F);

        // A tap on a category opens its feed.
        grid.getChildAt(1).performClick();
        // Index 1 is the second tile, Cute, whose key is checked as the lower-case name.
        Intent feed = nextStarted(activity);
        assertEquals(FilteredContentActivity.class.getName(), feed.getComponent().getClassName());
        assertEquals("Cute", feed.getStringExtra(FilteredContentActivity.INTENT_CATEGORY_NAME));
        assertEquals("cute", feed.getStringExtra(FilteredContentActivity.INTENT_CATEGORY_KEY));
    }

    @Test
    public void firstRunTutorialWalksThroughThreeButtonsOnce() {
        // With the flag false, the tutorial overlay shows as the menu opens.
        CategoryActivity activity = startMenu(false);
        View root = activity.findViewById(R.id.tutorial_root);
        TextView text = activity.findViewById(R.id.tutorial_textview);
        assertEquals(View.VISIBLE, root.getVisibility());
        assertEquals(activity.getString(R.string.tutorial_selfie), text.getText().toString());

        // The first step points the left arrow at the selfie button; each tap then moves on to the
        // next text and to the centre and then the right arrow over their buttons.
        assertArrowAbove(activity, R.id.arrow_left, R.id.selfie_creator);
        String[] next = {activity.getString(R.string.tutorial_meme), activity.getString(R.string.tutorial_my_creations)};
        int[][] arrowAndButton = {{R.id.arrow_center, R.id.meme_creator}, {R.id.arrow_right, R.id.my_creations}};
        for (int i = 0; i < next.length; i++) {
            tap(activity);
            assertEquals(next[i], text.getText().toString());
            assertArrowAbove(activity, arrowAndButton[i][0], arrowAndButton[i][1]);
        }
        // While the tutorial runs, a tap only advances it: no button is pressed.
        assertNull(nextStarted(activity));
        // The fourth tap ends the tutorial: the overlay is hidden and the seen flag is stored.
        tap(activity);
        assertEquals(View.GONE, root.getVisibility());
        assertTrue(prefs().getBoolean("seen_tutorial", false));

        // The first menu is paused and stopped before a second one is built from the stored flag,
        // as on a relaunch.
        menu.pause().stop();
        CategoryActivity again = startMenu(prefs().getBoolean("seen_tutorial", false));
        // A menu that starts with the flag set leaves the overlay INVISIBLE, not GONE, unlike one
        // that finished the tutorial.
        assertEquals(View.INVISIBLE, again.findViewById(R.id.tutorial_root).getVisibility());
    }

    /** The step's arrow shows over its button's column, wholly above it, so the label stays readable. */
    private static void assertArrowAbove(CategoryActivity activity, int arrowId, int buttonId) {
        View arrow = activity.findViewById(arrowId);
        View button = activity.findViewById(buttonId);
        int[] arrowAt = new int[2];
        int[] buttonAt = new int[2];
        arrow.getLocationInWindow(arrowAt);
        button.getLocationInWindow(buttonAt);
        assertEquals(View.VISIBLE, arrow.getVisibility());
        // Window y grows downward, so the arrow's bottom edge must sit at or above the button's
        // top edge.
        assertTrue(arrowAt[1] + arrow.getHeight() <= buttonAt[1]);
        // Integer middle of the arrow, e.g. 100 + 41 / 2 = 120 for an arrow at x 100 and 41 wide;
        // it must fall strictly inside the button's horizontal span.
        int arrowMiddle = arrowAt[0] + arrow.getWidth() / 2;
        assertTrue(arrowMiddle > buttonAt[0] && arrowMiddle < buttonAt[0] + button.getWidth());
    }

    /**
     * Taps two pixels inside the about button's top-left corner, sending down and up through the
     * activity itself so any overlay on top receives them; the tutorial test expects this tap to
     * start no screen.
     */
    private static void tap(CategoryActivity activity) {
        long now = SystemClock.uptimeMillis();
        View button = activity.findViewById(R.id.btn_about);
        int[] at = new int[2];
        button.getLocationInWindow(at);
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + 2, at[1] + 2, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, at[0] + 2, at[1] + 2, 0));
        idle();
    }

    @Test
    public void buttonsOpenTheirScreens() {
        CategoryActivity activity = startMenu(true);
        // Pairs of a view id and the activity class its click must start, checked one by one
        // through the next started intent.
        Object[][] buttons = {
                {R.id.btn_about, AboutActivity.class},
                {R.id.btn_settings, SettingActivity.class},
                {R.id.search_view, SearchActivity.class},
                {R.id.selfie_creator, SelfieCreatorActivity.class},
                {R.id.meme_creator, MemeCreatorActivity.class},
                {R.id.my_creations, MyCreationsActivity.class},
        };
        for (Object[] button : buttons) {
            activity.findViewById((Integer) button[0]).performClick();
            idle();
            assertEquals(((Class<?>) button[1]).getName(), nextStarted(activity).getComponent().getClassName());
        }

        // Closing the menu starts the feed and finishes the menu.
        activity.findViewById(R.id.close_category).performClick();
        Intent feed = nextStarted(activity);
        assertEquals(MainActivity.class.getName(), feed.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void termsLinkAsksBeforeOpening() {
        CategoryActivity activity = startMenu(true);
        View terms = activity.findViewById(R.id.termsOfUseTextView);
        // The click alone starts nothing; the link waits for its confirmation.
        terms.performClick();
        idle();
        assertNull(nextStarted(activity));

        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        Intent link = nextStarted(activity);
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(Uri.parse((String) terms.getTag()), link.getData());
        // The tag's address must be a web address, not a relative path or another scheme.
        assertTrue(link.getDataString().startsWith("http"));
    }
}
