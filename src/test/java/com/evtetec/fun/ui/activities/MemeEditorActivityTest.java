package com.evtetec.fun.ui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.percent.PercentRelativeLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.evtetec.fun.Constants;
import com.evtetec.fun.R;
import com.evtetec.fun.ui.models.Asset;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;
import java.util.List;

import static com.evtetec.fun.ui.activities.FeedTestSupport.idle;
import static com.evtetec.fun.ui.activities.MemeTestSupport.meme;
import static com.evtetec.fun.ui.activities.MemeTestSupport.nextStarted;
import static com.evtetec.fun.ui.activities.MemeTestSupport.savedImageCentre;
import static com.evtetec.fun.ui.activities.MemeTestSupport.storeMemes;
import static com.evtetec.fun.ui.activities.MemeTestSupport.storedMemes;
import static com.evtetec.fun.ui.activities.SelfieTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MemeEditorActivityTest {

    /**
     * Picture store installed in setUp; its pictures list is checked for how many images the
     * editor has written.
     */
    private SelfieTestSupport.PictureStore pictures;

    @Before
    public void setUp() throws Exception {
        SelfieTestSupport.loadCms();
        MemeTestSupport.enableBoundClicks();
        pictures = SelfieTestSupport.installPictureStore();
        // Age 20 is stored and meme_data removed before any editor opens, so storedMemes starts
        // empty in each test.
        SelfieTestSupport.prefs().edit().putInt("pref_age", 20).remove("meme_data").commit();
    }

    private static MemeEditorActivity open(Intent intent) {
        return Robolectric.buildActivity(MemeEditorActivity.class, intent).setup().get();
    }

    /**
     * Caption box at a child index of the editor's percent layout; the gallery test shows two
     * children, one per text area of its asset.
     */
    private static EditText box(Activity editor, int index) {
        return (EditText) ((PercentRelativeLayout) editor.findViewById(R.id.percent_relative_layout)).getChildAt(index);
    }

    /**
     * Drains the main looper after the click so posted work has run before the next assertion.
     */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * Native graphics mode gives the saved bitmap real pixels, which the colour check at the end
     * reads.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void galleryPickOpensTheEditorWhichSavesANewModeratedMeme() throws Exception {
        final MemeCreatorActivity gallery = Robolectric.buildActivity(MemeCreatorActivity.class).setup().get();
        final RecyclerView grid = (RecyclerView) gallery.findViewById(R.id.recycler_view);
        // Waiting for position 1 makes sure the grid has laid out at least two items before the
        // first one is clicked.
        waitUntil(() -> grid.findViewHolderForAdapterPosition(1) != null);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent toEditor = shadowOf(gallery).getNextStartedActivity();
        assertEquals(MemeEditorActivity.class.getName(), toEditor.getComponent().getClassName());
        assertEquals(MemeEditorAbsActivity.SourceJourney.Gallery, toEditor.getSerializableExtra("source_journey"));
        assertEquals("scr-cat-says", ((Asset) toEditor.getSerializableExtra("meme_asset")).getId());

        // The editor is built from the exact intent the gallery started, so it receives the
        // Gallery journey and the scr-cat-says asset checked above.
        final MemeEditorActivity editor = open(toEditor);
        assertEquals(2, ((PercentRelativeLayout) editor.findViewById(R.id.percent_relative_layout)).getChildCount());
        // Text is set only once the picture has loaded into the image view.
        waitUntil(() -> ((ImageView) editor.findViewById(R.id.image_view)).getDrawable() != null);
        box(editor, 0).setText("darn those cats");
        click(editor, R.id.finishButton);
        // Finishing is asynchronous: the wait ends only when a meme is stored and the save button
        // has been shown.
        waitUntil(() -> !storedMemes().isEmpty() && editor.findViewById(R.id.save_meme).getVisibility() == View.VISIBLE);

        // The moderated text went back into the box and into the stored meme.
        assertEquals("**** those cats", box(editor, 0).getText().toString());
        Asset saved = storedMemes().get(0);
        assertEquals("**** those cats", saved.getTextAreas().get(0).getText());
        // The second area was left untouched and keeps its text from the asset.
        assertEquals("IS LATE", saved.getTextAreas().get(1).getText());
        assertNotNull(saved.getMemeId());
        assertNotNull(saved.getEditDate());
        // A non-empty MEME_TEMP_IMAGE file in app storage shows the rendered meme was written out.
        assertTrue(editor.getFileStreamPath(Constants.MEME_TEMP_IMAGE).length() > 0);
        // The saved image shows the picture (the stand-in's yellow) between the captions.
        assertEquals(0xFFFFD33F, savedImageCentre());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.share_menu).getVisibility());
    }

    @Test
    public void shareMenuSavesSharesCopiesAndSubmits() throws Exception {
        Asset picked = MemeTestSupport.scribable("scr-dog-thinks");
        final MemeEditorActivity editor = open(new Intent(RuntimeEnvironment.getApplication(), MemeEditorActivity.class)
                .putExtra("meme_asset", picked).putExtra("source_journey", MemeEditorAbsActivity.SourceJourney.Gallery));
        // Starts signed out, so the later submit is expected to open sign-in.
        MemeTestSupport.startSignIn(editor, false);
        click(editor, R.id.finishButton);
        waitUntil(() -> storedMemes().size() == 1);

        // Saving to the device writes the first picture to the store.
        click(editor, R.id.save_asset);
        assertEquals(1, pictures.pictures.size());

        click(editor, R.id.share);
        // Share starts a chooser; the actual send intent is wrapped in its EXTRA_INTENT.
        Intent send = shadowOf(editor).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));

        // The stand-in CMS asks for an ad on the fourth copy; the copy goes ahead once it is over.
        for (int i = 0; i < 3; i++) {
            click(editor, R.id.copy);
            assertEquals(Intent.ACTION_CHOOSER, shadowOf(editor).getNextStartedActivity().getAction());
        }
        click(editor, R.id.copy);
        Intent ad = shadowOf(editor).getNextStartedActivity();
        assertEquals(AdActivity.class.getName(), ad.getComponent().getClassName());
        // Returning RESULT_OK from the ad lets the held copy go on, which starts its chooser.
        shadowOf(editor).receiveResult(ad, Activity.RESULT_OK, null);
        Intent chooser = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // Six pictures after one save, one share and four copies.
        assertEquals(6, pictures.pictures.size());

        // Signed out, submit opens the sign-in first; signed in, it goes to the contest form.
        click(editor, R.id.submit_meme);
        assertEquals(com.evtetec.id.android.lightboxinteraction.DIDLightBoxActivity.class.getName(),
                shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
        // Marks the session as signed in, after which submit goes straight to the contest form and
        // carries the asset for tracking.
        MemeTestSupport.startSignIn(editor, true);
        click(editor, R.id.submit_meme);
        Intent toSubmit = shadowOf(editor).getNextStartedActivity();
        assertEquals(SubmitMemeActivity.class.getName(), toSubmit.getComponent().getClassName());
        assertEquals(picked.getTitle(), ((Asset) toSubmit.getSerializableExtra(SubmitMemeActivity.ASSET_FOR_TRACKING)).getTitle());
    }

    @Test
    public void storedMemeIsUpdatedInPlaceOrSavedAsNew() throws Exception {
        // Edit times of 1000 and 2000 ms give the edited meme a known date that the update must
        // move past.
        Asset older = meme("scr-cat-says", new Date(1000), "FIRST", "ONE");
        Asset edited = meme("scr-dog-thinks", new Date(2000), "OLD WORDS");
        // Stored in this order, so the edited meme sits at index 1.
        storeMemes(older, edited);
        // The screens get these very objects (extras are not copied here), so keep the ids apart.
        String olderId = older.getMemeId();
        String editedId = edited.getMemeId();
        // The MyCreations journey marks the asset as an already stored meme; the same intent is
        // reused for both runs below.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MemeEditorActivity.class)
                .putExtra("meme_asset", edited).putExtra("source_journey", MemeEditorAbsActivity.SourceJourney.MyCreations);

        // Update: same entry, same place, new text and date; then the saved meme's screen opens.
        final MemeEditorActivity updating = open(intent);
        box(updating, 0).setText("NEW WORDS");
        click(updating, R.id.finishButton);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The negative button picks update; the editor finishes once it has stored the change.
        waitUntil(() -> updating.isFinishing());
        List<Asset> memes = storedMemes();
        assertEquals(2, memes.size());
        assertEquals(olderId, memes.get(0).getMemeId());
        assertEquals(editedId, memes.get(1).getMemeId());
        assertEquals("NEW WORDS", memes.get(1).getTextAreas().get(0).getText());
        assertTrue(memes.get(1).getEditDate().after(new Date(2000)));
        // After an update the editor starts the viewer for the saved meme, found by its unchanged
        // id.
        Intent viewer = nextStarted(updating, MyCreationEditorActivity.class);
        assertEquals(editedId, ((Asset) viewer.getSerializableExtra("meme_asset")).getMemeId());

        // New: the stored one stays, the copy gets its own id at the end.
        final MemeEditorActivity copying = open(intent);
        box(copying, 0).setText("COPY WORDS");
        click(copying, R.id.finishButton);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button picks save-as-new: the copy is appended as a third entry, while
        // index 1 keeps the text from the update.
        waitUntil(() -> storedMemes().size() == 3);
        memes = storedMemes();
        assertEquals("NEW WORDS", memes.get(1).getTextAreas().get(0).getText());
        assertEquals("COPY WORDS", memes.get(2).getTextAreas().get(0).getText());
        // The copy has an id of its own, so it is a separate entry from the one it was made from.
        assertNotEquals(editedId, memes.get(2).getMemeId());
    }
}
