/*
 * Tests the creations grid and its saved-meme viewer against data seeded fresh before each test:
 * three memes in shared preferences (two dated, one undated), one saved selfie and one favourite
 * row in the content provider. The grid is built with Robolectric and polled until its cells are
 * bound, then switched between tabs with raw touch events. Each tap is reduced to a "screen:id"
 * string taken from the intent it started, so a whole ordering can be compared in one assertion.
 * The viewer test drives the edit and delete buttons and checks that the stored meme list only
 * shrinks once the dialog is confirmed.
 */
package com.evtetec.fun.ui.activities;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.percent.PercentRelativeLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.evtetec.fun.R;
import com.evtetec.fun.database.FunContract;
import com.evtetec.fun.ui.adapters.MyCreationsAdapter;
import com.evtetec.fun.ui.models.Asset;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Date;

import static com.evtetec.fun.ui.activities.MemeTestSupport.captions;
import static com.evtetec.fun.ui.activities.FeedTestSupport.idle;
import static com.evtetec.fun.ui.activities.MemeTestSupport.meme;
import static com.evtetec.fun.ui.activities.MemeTestSupport.storeMemes;
import static com.evtetec.fun.ui.activities.MemeTestSupport.storedMemes;
import static com.evtetec.fun.ui.activities.SelfieTestSupport.frame;
import static com.evtetec.fun.ui.activities.SelfieTestSupport.saveSelfie;
import static com.evtetec.fun.ui.activities.SelfieTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyCreationsActivityTest {

    /**
     * One hour in milliseconds; the edit dates below are offsets from now, so their order is
     * fixed: favourite one hour back, new meme two, old meme three.
     */
    private static final long HOUR = 3600000L;

    /**
     * Creations seeded in setUp, later matched by asset id or meme id against what each tap opens.
     */
    private Asset newMeme;
    private Asset oldMeme;
    private Asset undatedMeme;
    private Asset selfie;
    private Asset favorite;

    @Before
    public void setUp() throws Exception {
        // Must run before meme(): it copies scribable images out of the loaded meme stack and
        // throws AssertionError when an id is not there.
        SelfieTestSupport.loadCms();
        // Resets ButterKnife's static debounce flag so clicks stay enabled even if an earlier test
        // ended before the main looper re-enabled them.
        MemeTestSupport.enableBoundClicks();
        long now = System.currentTimeMillis();
        // Memes are stored as old, undated, new rather than by date, so the expected newest-first
        // order can only come from the grid's own sorting.
        oldMeme = meme("scr-cat-says", new Date(now - 3 * HOUR), "OLD", "ONE");
        undatedMeme = meme("scr-dog-thinks", null, "NO DATE");
        newMeme = meme("scr-dog-thinks", new Date(now - 2 * HOUR), "NEW");
        // storeMemes replaces the whole "meme_data" string, so memes saved by earlier tests do not
        // carry over.
        storeMemes(oldMeme, undatedMeme, newMeme);
        // Cleared first so the selfie saved next is the only one on record.
        SelfieTestSupport.prefs().edit().remove("selfie_data").commit();
        selfie = saveSelfie(frame("frame-sunny"), "mine.jpg");
        favorite = new Asset.Builder().id("img-rainbow").type(Asset.JPEG).videoType("jpeg").title("Double Rainbow")
                .url("http://127.0.0.1/files/img_purple.png").editDate(new Date(now - HOUR)).build();
        // Stored as a favourites row holding the id and the asset serialized with the same Gson
        // used for the memes.
        ContentValues values = new ContentValues();
        values.put("id", favorite.getId());
        values.put("data", SelfieTestSupport.gson().toJson(favorite));
        RuntimeEnvironment.getApplication().getContentResolver().insert(FunContract.FavoriteEntry.CONTENT_URI, values);
    }

    /**
     * setup() creates, starts and resumes the grid; waiting for position 8 to have a bound view
     * means the creations have loaded and the grid has been filled past its five items with empty
     * cells.
     */
    private static MyCreationsActivity open() throws Exception {
        final MyCreationsActivity grid = Robolectric.buildActivity(MyCreationsActivity.class).setup().get();
        waitUntil(() -> cell(grid, 8) != null);
        return grid;
    }

    /**
     * Returns null while the position has no laid-out holder, which open() relies on; tap()
     * dereferences the result, so it needs a bound position.
     */
    private static View cell(MyCreationsActivity grid, int position) {
        RecyclerView.ViewHolder holder = ((RecyclerView) grid.findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /**
     * Sends a single ACTION_DOWN at local point (1, 1) with equal down and event times; idle()
     * then lets the grid rebind before the next tap reads it.
     */
    private static void tab(MyCreationsActivity grid, int id) {
        long now = SystemClock.uptimeMillis();
        grid.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        idle();
    }

    /** What a tap on the cell opens: the screen and the id of the creation it was given. */
    private static String tap(MyCreationsActivity grid, int position) {
        // getNextStartedActivity removes the intent it returns, so each tap reads only what its
        // own click started, and a cell that opens nothing yields null.
        cell(grid, position).performClick();
        Intent intent = shadowOf(grid).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        // Keeps only the simple class name, so ".ui.activities.SelfieEditorActivity" becomes
        // "SelfieEditorActivity".
        String screen = intent.getComponent().getShortClassName().replaceAll(".*\\.", "");
        // Selfies and favourites are identified by asset id, but memes by meme id, because the new
        // and the undated meme share the "scr-dog-thinks" asset id.
        if (intent.hasExtra("selfie_asset")) {
            return screen + ":" + ((Asset) intent.getSerializableExtra("selfie_asset")).getId();
        }
        if (intent.hasExtra("main_asset")) {
            return screen + ":" + ((Asset) intent.getSerializableExtra("main_asset")).getId();
        }
        return screen + ":" + ((Asset) intent.getSerializableExtra("meme_asset")).getMemeId();
    }

    @Test
    public void tabsFilterNewestFirstAndTapsOpenTheCreation() throws Exception {
        MyCreationsActivity grid = open();
        String selfieTap = "SelfieEditorActivity:" + selfie.getId();
        String favoriteTap = "SingleContentActivity:" + favorite.getId();
        String newTap = "MyCreationEditorActivity:" + newMeme.getMemeId();
        String oldTap = "MyCreationEditorActivity:" + oldMeme.getMemeId();
        String undatedTap = "MyCreationEditorActivity:" + undatedMeme.getMemeId();

        // All: newest first, undated memes last, then empty cells.
        assertEquals(Arrays.asList(selfieTap, favoriteTap, newTap, oldTap, undatedTap, null),
                Arrays.asList(tap(grid, 0), tap(grid, 1), tap(grid, 2), tap(grid, 3), tap(grid, 4), tap(grid, 5)));
        // The memes tab keeps the same date order with the undated meme last, and leaves out the
        // selfie and the favourite.
        tab(grid, R.id.mylols_memes_button);
        assertEquals(Arrays.asList(newTap, oldTap, undatedTap, null),
                Arrays.asList(tap(grid, 0), tap(grid, 1), tap(grid, 2), tap(grid, 3)));
        tab(grid, R.id.mylols_selfies_button);
        assertEquals(Arrays.asList(selfieTap, null), Arrays.asList(tap(grid, 0), tap(grid, 1)));
        tab(grid, R.id.mylols_favorites_button);
        assertEquals(Arrays.asList(favoriteTap, null), Arrays.asList(tap(grid, 0), tap(grid, 1)));
    }

    @Test
    public void aCellRecycledFromASelfieShowsTheMemeWithItsCaptions() throws Exception {
        MyCreationsActivity grid = open();
        RecyclerView list = (RecyclerView) grid.findViewById(R.id.recycler_view);
        MyCreationsAdapter adapter = (MyCreationsAdapter) list.getAdapter();
        // As the grid reuses a cell while scrolling: the old meme (all tab, 4th), a selfie, the old meme.
        MyCreationsAdapter.ViewHolder cell = adapter.onCreateViewHolder(list, 0);
        // Binding position 3 (the two-caption old meme), then 0 (the selfie), then 3 again checks
        // that the selfie bind in between leaves the captions neither lost nor duplicated.
        adapter.onBindViewHolder(cell, 3);
        adapter.onBindViewHolder(cell, 0);
        adapter.onBindViewHolder(cell, 3);

        // captions() casts every child to TextView, so a non-text child left in the layout would
        // fail here too.
        assertEquals(Arrays.asList("OLD", "ONE"), captions((PercentRelativeLayout) cell.itemView.findViewById(R.id.percent_relative_layout)));
    }

    @Test
    public void savedMemeShowsItsCaptionsOpensTheEditorAndIsDeleted() throws Exception {
        // The viewer is opened directly with oldMeme passed as a Serializable extra, bypassing the
        // grid.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyCreationEditorActivity.class).putExtra("meme_asset", oldMeme);
        MyCreationEditorActivity viewer = Robolectric.buildActivity(MyCreationEditorActivity.class, intent).setup().get();
        assertEquals(Arrays.asList("OLD", "ONE"), captions((PercentRelativeLayout) viewer.findViewById(R.id.percent_relative_layout)));

        // Editing hands the same meme to MemeEditorActivity with the MyCreations journey and
        // finishes the viewer.
        viewer.findViewById(R.id.edit_meme).performClick();
        Intent toEditor = shadowOf(viewer).getNextStartedActivity();
        assertEquals(MemeEditorActivity.class.getName(), toEditor.getComponent().getClassName());
        assertEquals(MemeEditorAbsActivity.SourceJourney.MyCreations, toEditor.getSerializableExtra("source_journey"));
        assertEquals(oldMeme.getMemeId(), ((Asset) toEditor.getSerializableExtra("meme_asset")).getMemeId());
        assertTrue(viewer.isFinishing());
        // Lets the finish run before a second viewer is built from the same intent.
        idle();

        viewer = Robolectric.buildActivity(MyCreationEditorActivity.class, intent).setup().get();
        viewer.findViewById(R.id.delete_meme).performClick();
        // Still three: the delete button only raises the confirmation dialog.
        assertEquals(3, storedMemes().size());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // After the positive button, two memes remain and neither carries the old meme's id.
        assertEquals(2, storedMemes().size());
        for (Asset left : storedMemes()) {
            assertTrue(!oldMeme.getMemeId().equals(left.getMemeId()));
        }
        assertTrue(viewer.isFinishing());
        // Deleting only finishes the viewer; no other screen is started.
        assertNull(shadowOf(viewer).getNextStartedActivity());
    }
}
