/*
 * Robolectric tests for the selfie editor screen. Selfies are written to app files and to the
 * "selfie_data" preference. The editor is then opened from the My Creations grid or with a
 * "selfie_asset" extra, and the tests click share, delete, save and copy. They check the intents
 * started, the stored list and the rows the picture store records. setUp loads the CMS, installs
 * the picture store and stores an age before each test. The private open helper waits until both
 * image views show a drawable, so no click happens before the selfie has loaded.
 */
package com.evtetec.fun.ui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.evtetec.fun.R;
import com.evtetec.fun.ui.models.Asset;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import static com.evtetec.fun.ui.activities.SelfieTestSupport.frame;
import static com.evtetec.fun.ui.activities.SelfieTestSupport.prefs;
import static com.evtetec.fun.ui.activities.SelfieTestSupport.saveSelfie;
import static com.evtetec.fun.ui.activities.SelfieTestSupport.savedSelfies;
import static com.evtetec.fun.ui.activities.SelfieTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SelfieEditorActivityTest {

    /**
     * Provider that setUp registers under the "media" authority. The save test reads the
     * ContentValues it recorded to see what the editor inserted.
     */
    private SelfieTestSupport.PictureStore pictures;

    @Before
    public void setUp() {
        // Must come first, because frame(...) looks frames up in the loaded CMS and the copy
        // test's ad counter is initialised from it.
        SelfieTestSupport.loadCms();
        pictures = SelfieTestSupport.installPictureStore();
        // Stored before any activity is built, so every screen that reads "pref_age" sees 20 from
        // its first creation.
        prefs().edit().putInt("pref_age", 20).commit();
    }

    @Test
    public void savedSelfieFromMyCreationsIsSharedAndDeletedOnlyAfterAsking() throws Exception {
        // The id of this first selfie is kept so the end of the test can check that it is the one
        // left.
        Asset kept = saveSelfie(frame("frame-classic"), "kept.jpg");
        // Stored dates keep whole seconds; the newer selfie comes first in My Creations.
        Thread.sleep(1100);
        saveSelfie(frame("frame-sunny"), "mine.jpg");

        // setup() takes the activity through create, start and resume, so the grid is attached
        // before the wait below.
        MyCreationsActivity gallery = Robolectric.buildActivity(MyCreationsActivity.class).setup().get();
        final RecyclerView grid = (RecyclerView) gallery.findViewById(R.id.recycler_view);
        // Binding happens after layout, so the test waits until position 0, which holds the newer
        // mine.jpg, has a view holder.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return grid.findViewHolderForAdapterPosition(0) != null;
            }
        });
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        // getNextStartedActivity removes the intent it returns, so each later call in this test
        // reads a newer start.
        Intent toEditor = shadowOf(gallery).getNextStartedActivity();
        assertEquals(SelfieEditorActivity.class.getName(), toEditor.getComponent().getClassName());

        SelfieEditorActivity editor = open(toEditor);
        // frame-sunny belongs to a campaign, so the submit button is not GONE here, unlike in the
        // retired-frame test.
        assertTrue(editor.findViewById(R.id.submit_meme).getVisibility() != View.GONE);
        editor.findViewById(R.id.share).performClick();
        // Share wraps the send intent in a chooser, and the inner ACTION_SEND intent is read back
        // from EXTRA_INTENT.
        Intent chooser = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", send.getType());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));

        editor.findViewById(R.id.delete_selfie).performClick();
        // The delete click only opens a confirmation dialog, so both selfies must still be stored
        // at this point.
        assertEquals(2, savedSelfies().size());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the positive button posted to the main looper, so the deletion is done
        // before the asserts.
        shadowOf(Looper.getMainLooper()).idle();

        List<Asset> left = savedSelfies();
        assertEquals(1, left.size());
        assertEquals(kept.getId(), left.get(0).getId());
        // Only the chosen selfie's file is removed from files/, and the other file stays.
        assertFalse(editor.getFileStreamPath("mine.jpg").exists());
        assertTrue(editor.getFileStreamPath("kept.jpg").exists());
        assertTrue(editor.isFinishing());
    }

    @Test
    public void selfieWhoseFrameLeftTheCmsStillShowsAndSaves() throws Exception {
        // Written as the sticker screen writes it, for a frame the CMS no longer lists.
        FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput("retired.jpg", 0);
        // An 8x8 bitmap saved as a JPEG at quality 90, written with mode 0 (private) into the
        // app's files directory.
        android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // Built by hand rather than through AssetHelper, because no CMS frame item exists to pass
        // in; the title carries the retired frame id.
        Asset selfie = new Asset.Builder().id("retired.jpg").type(Asset.SELFIE).url("retired.jpg")
                .title("frame-retired").editDate(new Date()).build();

        SelfieEditorActivity editor = open(new Intent(RuntimeEnvironment.getApplication(), SelfieEditorActivity.class)
                .putExtra("selfie_asset", selfie));
        // With no CMS frame behind the title, no campaign applies, so the submit button is hidden.
        assertEquals(View.GONE, editor.findViewById(R.id.submit_meme).getVisibility());
        editor.findViewById(R.id.save_asset).performClick();

        // Saving inserted exactly one row into the picture store, and its display name starts with
        // the frame title.
        assertEquals(1, pictures.pictures.size());
        assertTrue(pictures.pictures.get(0).getAsString(MediaStore.Images.Media.DISPLAY_NAME).startsWith("frame-retired"));
    }

    @Test
    public void copyThatBringsAnAdSharesOnceTheAdIsDone() throws Exception {
        SelfieEditorActivity editor = open(new Intent(RuntimeEnvironment.getApplication(), SelfieEditorActivity.class)
                .putExtra("selfie_asset", saveSelfie(frame("frame-sunny"), "mine.jpg")));
        View copy = editor.findViewById(R.id.copy);
        // The stand-in CMS asks for an ad on the fourth copy.
        for (int i = 0; i < 3; i++) {
            // The first three copies each start a chooser at once, and each call consumes that
            // chooser from the queue.
            copy.performClick();
            assertEquals(Intent.ACTION_CHOOSER, shadowOf(editor).getNextStartedActivity().getAction());
        }
        copy.performClick();
        Intent ad = shadowOf(editor).getNextStartedActivity();
        // The fourth copy starts the ad screen instead of a chooser.
        assertEquals(AdActivity.class.getName(), ad.getComponent().getClassName());

        // Returning RESULT_OK from the ad makes the editor start the share chooser it held back.
        shadowOf(editor).receiveResult(ad, Activity.RESULT_OK, null);
        Intent chooser = shadowOf(editor).getNextStartedActivity();
        assertNotNull("no share after the ad", chooser);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    }

    private static SelfieEditorActivity open(Intent intent) throws Exception {
        // Builds and resumes the editor with the given intent, then blocks until both image views
        // have a drawable. waitUntil gives up after 10 s.
        final SelfieEditorActivity editor = Robolectric.buildActivity(SelfieEditorActivity.class, intent).setup().get();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ((ImageView) editor.findViewById(R.id.image_view)).getDrawable() != null
                        && ((ImageView) editor.findViewById(R.id.scaled_image_view)).getDrawable() != null;
            }
        });
        return editor;
    }
}
