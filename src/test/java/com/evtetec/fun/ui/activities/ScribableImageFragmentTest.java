/*
 * Tests the feed's captioning page for a scribable image. setUp shows the first feed asset whose
 * video type is "scribable", after clearing stored memes so the saved count starts at zero. One
 * test checks the caption boxes' percent frames, that finishing sends a moderated meme to
 * MemeEditorActivity with the Feed journey, and that the editor saves the meme and an image
 * showing the picture; the other checks that make-meme still focuses the first box after the
 * fragment is detached and attached again.
 */
package com.evtetec.fun.ui.activities;

import android.app.Fragment;
import android.content.Intent;
import android.support.percent.PercentLayoutHelper;
import android.support.percent.PercentRelativeLayout;
import android.widget.EditText;
import android.widget.ImageView;

import com.evtetec.fun.R;
import com.evtetec.fun.ui.fragments.ScribableImageFragment;
import com.evtetec.fun.ui.models.Asset;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.List;

import static com.evtetec.fun.ui.activities.FeedTestSupport.adapter;
import static com.evtetec.fun.ui.activities.FeedTestSupport.showPage;
import static com.evtetec.fun.ui.activities.FeedTestSupport.waitFor;
import static com.evtetec.fun.ui.activities.FeedTestSupport.idle;
import static com.evtetec.fun.ui.activities.MemeTestSupport.nextStarted;
import static com.evtetec.fun.ui.activities.MemeTestSupport.savedImageCentre;
import static com.evtetec.fun.ui.activities.MemeTestSupport.storedMemes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ScribableImageFragmentTest {

    private MainActivity feed;
    private Fragment page;

    @Before
    public void setUp() throws Exception {
        // Feed set-up comes first, then the click debounce reset, then clearing "meme_data", all
        // before the feed activity starts.
        FeedTestSupport.setUp();
        MemeTestSupport.enableBoundClicks();
        FeedTestSupport.prefs().edit().remove("meme_data").commit();
        feed = FeedTestSupport.startFeed(new Intent());
        List<Asset> assets = adapter(feed).getAssetList();
        int position = 0;
        // No bound on the search: a feed without a scribable asset ends in
        // IndexOutOfBoundsException, failing setUp.
        while (!"scribable".equals(assets.get(position).getVideoType())) {
            position++;
        }
        page = showPage(feed, position);
    }

    /**
     * Looked up from the page's current view on every call, so it finds the new layout after a
     * detach and attach.
     */
    private PercentRelativeLayout boxes() {
        return (PercentRelativeLayout) page.getView().findViewById(R.id.percent_relative_layout);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void captionIsModeratedHandedToTheEditorAndSavedThere() throws Exception {
        assertTrue(page instanceof ScribableImageFragment);
        // One box per text area, placed at its layout frame (layout-0: 5%, 4%, 90% x 20%).
        assertEquals(2, boxes().getChildCount());
        PercentLayoutHelper.PercentLayoutInfo frame = ((PercentRelativeLayout.LayoutParams) boxes().getChildAt(0)
                .getLayoutParams()).getPercentLayoutInfo();
        assertEquals(0.05f, frame.leftMarginPercent, 0.001f);
        assertEquals(0.04f, frame.topMarginPercent, 0.001f);
        assertEquals(0.9f, frame.widthPercent, 0.001f);
        assertEquals(0.2f, frame.heightPercent, 0.001f);

        ((EditText) boxes().getChildAt(0)).setText("what the heck");
        // The finish button can start more than one activity; nextStarted skips the others until
        // MemeEditorActivity.
        page.getView().findViewById(R.id.finishButton).performClick();
        // One-slot array so the polling lambda can hand back the intent it found.
        final Intent[] toEditor = new Intent[1];
        waitFor(() -> (toEditor[0] = nextStarted(feed, MemeEditorActivity.class)) != null);

        assertEquals(MemeEditorAbsActivity.SourceJourney.Feed, toEditor[0].getSerializableExtra("source_journey"));
        Asset handed = (Asset) toEditor[0].getSerializableExtra("meme_asset");
        // The typed caption arrives masked, while the untouched second box keeps its existing
        // text.
        assertEquals("what the ****", handed.getTextAreas().get(0).getText());
        assertEquals("IS LATE", handed.getTextAreas().get(1).getText());

        // From the feed the editor saves the meme as soon as its picture is in. Frames come only as
        // the clock moves, and from the picture on it moves 1 ms a step: too little for a fade-in.
        ShadowChoreographer.setPaused(true);
        // Built from the intent the page handed over, so the editor sees the Feed journey.
        ImageView picture = (ImageView) Robolectric.buildActivity(MemeEditorActivity.class, toEditor[0]).setup().get()
                .findViewById(R.id.image_view);
        waitFor(() -> picture.getDrawable() != null);
        // Waits until exactly one meme is stored, then checks that it holds the masked caption and
        // has a meme id.
        waitFor(() -> storedMemes().size() == 1, 1);
        assertEquals("what the ****", storedMemes().get(0).getTextAreas().get(0).getText());
        assertNotNull(storedMemes().get(0).getMemeId());
        // The saved image shows the picture (the stand-in's yellow), not a dark square.
        assertEquals(0xFFFFD33F, savedImageCentre());
    }

    @Test
    public void makeMemeFocusesTheFirstBoxAfterThePageIsAttachedAgain() {
        // Both transactions use commitNow, so the view is torn down and rebuilt before idle() runs
        // any posted work.
        page.getFragmentManager().beginTransaction().detach(page).commitNow();
        page.getFragmentManager().beginTransaction().attach(page).commitNow();
        idle();

        // The focus must land on the first box of the rebuilt view, not on one from the detached
        // layout.
        page.getView().findViewById(R.id.make_meme).performClick();
        assertTrue(boxes().getChildAt(0).isFocused());
    }
}
