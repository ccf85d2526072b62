/*
 * Tests the search screen's autocomplete list. Typing sets the query and then polls while
 * advancing the main looper in 50 ms steps until both the adapter count and the laid-out children
 * match the expected row count. Rows are read as "view type:name"; in the assertions type 0 is a
 * suggestion, 1 the "how about these" header, 2 the no-results message and 3 a filler row. Only
 * suggestion rows start SearchContentActivity, passing the tapped name as the search term.
 */
package com.evtetec.fun.ui.activities;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.evtetec.fun.R;
import com.evtetec.fun.ui.views.MySearchView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.evtetec.fun.ui.activities.FeedTestSupport.idle;
import static com.evtetec.fun.ui.activities.MenuTestSupport.nextStarted;
import static com.evtetec.fun.ui.activities.FeedTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * A tall screen so that every row is laid out, letting getChildCount equal the row count.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1200dp")
public class SearchActivityTest {

    private SearchActivity activity;
    private MySearchView searchView;
    private RecyclerView list;

    @Before
    public void setUp() {
        MenuTestSupport.setUp();
        activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        idle();
        searchView = activity.findViewById(R.id.search_view);
        list = activity.findViewById(R.id.recycler_view);
    }

    /**
     * Types the text, waits out the 400 ms delay and the autocomplete answer.
     */
    private void type(String text, final int rows) throws Exception {
        // Passing false changes the text without submitting the query.
        searchView.setQuery(text, false);
        waitFor(() -> {
            // Moving the looper clock 50 ms per poll lets the delay pass in looper time while the
            // answer comes back from elsewhere.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return list.getAdapter().getItemCount() == rows && list.getChildCount() == rows;
        });
    }

    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getAdapter().getItemViewType(i) + ":"
                    + ((TextView) list.getChildAt(i).findViewById(R.id.autocomplete_name)).getText());
        }
        return rows;
    }

    @Test
    public void typingListsSuggestionsAfterTheDelayAndATapOpensResults() throws Exception {
        // The screen takes the theme: its content_root has the theme's background, not a colour.
        assertFalse(activity.findViewById(R.id.content_root).getBackground() instanceof ColorDrawable);
        // 350 ms of looper time is short of the 400 ms delay; the real 500 ms sleep allows time
        // for any early answer, so an empty adapter shows that none arrives before the delay ends.
        searchView.setQuery("ca", false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(350));
        Thread.sleep(500);
        idle();
        assertEquals(0, list.getAdapter().getItemCount());

        type("ca", 2);
        assertEquals(Arrays.asList("0:Cat Says", "0:Cake Fail"), rows());

        // The second row is "Cake Fail", which becomes the search term of the results screen.
        list.getChildAt(1).performClick();
        Intent results = nextStarted(activity);
        assertEquals(SearchContentActivity.class.getName(), results.getComponent().getClassName());
        assertEquals("Cake Fail", results.getStringExtra(SearchContentActivity.INTENT_SEARCH_TERM));
    }

    @Test
    public void aSingleSuggestionGetsAFillerRowAndNoResultsOfferTheLastSuggestions() throws Exception {
        // A single suggestion is followed by a type-3 filler row with empty text.
        type("dan", 2);
        assertEquals(Arrays.asList("0:Dance Loop", "3:"), rows());

        type("zzz", 4);
        // With no match the list shows the message formatted with the query, the header, the
        // earlier "dan" suggestion and the filler.
        assertEquals(Arrays.asList("2:" + String.format(activity.getString(R.string.autocomplete_noresults), "zzz"),
                "1:" + activity.getString(R.string.autocomplete_howaboutthese), "0:Dance Loop", "3:"), rows());
        // Only the suggestion rows open results.
        list.getChildAt(0).performClick();
        // Message, header and filler taps start nothing, so the single nextStarted call returns
        // null.
        list.getChildAt(1).performClick();
        list.getChildAt(3).performClick();
        assertNull(nextStarted(activity));
        list.getChildAt(2).performClick();
        assertEquals("Dance Loop", nextStarted(activity).getStringExtra(SearchContentActivity.INTENT_SEARCH_TERM));
    }
}
