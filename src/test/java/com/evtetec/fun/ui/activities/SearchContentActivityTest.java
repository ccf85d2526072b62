/*
 * Tests search-results paging: SearchContentActivity opened with the term "new" fills its pager
 * with the first 30 results in the order the server returns them, with video and list types kept,
 * shows the term and hides the icon. Selecting the last loaded page fetches the rest of the 32
 * results, after which offset and adapter count are both 32.
 */
package com.evtetec.fun.ui.activities;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.evtetec.fun.R;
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

import static com.evtetec.fun.ui.activities.FeedTestSupport.idle;
import static com.evtetec.fun.ui.activities.FeedTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SearchContentActivityTest {

    @Before
    public void setUp() {
        MenuTestSupport.setUp();
        // The CMS page is loaded through the app's own client before the activity starts, as the
        // feed would have done.
        MenuTestSupport.loadCms();
    }

    @Test
    public void searchResultsFillTheFeedAndPageByThirty() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchContentActivity.class)
                .putExtra(SearchContentActivity.INTENT_SEARCH_TERM, "new");
        final SearchContentActivity activity = Robolectric.buildActivity(SearchContentActivity.class, intent).setup().get();
        // The adapter can still be null before the first answer, hence the null check inside the
        // poll.
        waitFor(() -> adapter(activity) != null && adapter(activity).getCount() == 30);

        List<String> ids = new ArrayList<>();
        for (Asset asset : adapter(activity).getAssetList().subList(0, 4)) {
            ids.add(asset.getId());
        }
        assertEquals(Arrays.asList("vid-surf-dog", "img-sunrise", "vid-dance-loop", "list-top-snacks"), ids);
        Asset video = adapter(activity).getAssetList().get(0);
        assertEquals(Asset.VIDEO, video.getType());
        // The video URL is the file path followed by a bitrate query parameter.
        assertTrue(video.getUrl().endsWith("/files/clip.mp4?bitrate=1200"));
        assertEquals(Asset.LIST, adapter(activity).getAssetList().get(3).getType());
        assertEquals("new", ((TextView) activity.findViewById(R.id.search_term)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.fun_icon).getVisibility());
        // totalCount is read straight from the activity field: 32 results, of which 30 are loaded
        // so far.
        assertEquals(32, activity.totalCount);

        // Selecting the last loaded page asks for the next block from offset 30: the last 2.
        activity.viewPager.setCurrentItem(29, false);
        waitFor(() -> adapter(activity).getCount() == 32);
        // Offset is 30 + 2 = 32 once the second block has been added.
        assertEquals(32, activity.offset);
    }

    /**
     * Typed as MainActivity because SearchContentActivity is passed in, so it inherits the
     * viewPager field.
     */
    private static AssetPagerAdapter adapter(MainActivity activity) {
        return (AssetPagerAdapter) activity.viewPager.getAdapter();
    }
}
