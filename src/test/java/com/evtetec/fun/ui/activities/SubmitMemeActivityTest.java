/*
 * Checks the meme submission form end to end. A JPEG is written where the editor leaves the
 * rendered meme, the form is filled in and submitted, and the test waits for the result view. The
 * upload recorded by StandIn must carry the default campaign id, the temp file's name and exact
 * bytes, and metadata holding the entered name and chosen state. Done must then finish the
 * activity.
 */
package com.evtetec.fun.ui.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.evtetec.fun.Constants;
import com.evtetec.fun.R;
import com.evtetec.fun.testutil.StandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import standin.StandInServer;

import static com.evtetec.fun.ui.activities.SelfieTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SubmitMemeActivityTest {

    @Before
    public void setUp() throws Exception {
        SelfieTestSupport.loadCms();
    }

    @Test
    public void submitSendsTheRenderedMemeToTheDefaultCampaignAndShowsTheResult() throws Exception {
        // What the editor leaves behind: the meme rendered with its badge.
        Bitmap rendered = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        // A flat 40 by 40 colour is enough, since only the file's bytes are compared, not its
        // pixels.
        rendered.eraseColor(0xFF3366CC);
        // Mode 0 is Context.MODE_PRIVATE, so the file lands in the app's files directory, where
        // getFileStreamPath finds it later.
        FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput(Constants.MEME_TEMP_IMAGE, 0);
        rendered.compress(Bitmap.CompressFormat.JPEG, 100, out);
        out.close();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubmitMemeActivity.class)
                .putExtra(SubmitMemeActivity.ASSET_FOR_TRACKING, MemeTestSupport.meme("scr-cat-says", new Date(), "HI"));
        final SubmitMemeActivity form = Robolectric.buildActivity(SubmitMemeActivity.class, intent).setup().get();
        // Counting uploads before submitting lets the test take its own upload as the single
        // newest entry, even when earlier tests left some behind.
        final int before = StandIn.uploads().size();
        assertEquals("Your meme", ((TextView) form.findViewById(R.id.banner)).getText().toString());

        ((EditText) form.findViewById(R.id.first_name)).setText("Robin");
        ((Spinner) form.findViewById(R.id.state)).setSelection(35);
        // Spinner position 35 is the entry the metadata must show as Ohio.
        form.findViewById(R.id.submit).performClick();
        // Submitting finishes asynchronously. waitUntil polls until the result view is visible,
        // and the asserts below rely on the upload being recorded by then.
        waitUntil(() -> form.findViewById(R.id.result).getVisibility() == View.VISIBLE);

        List<StandInServer.Upload> uploads = StandIn.uploads();
        assertEquals(before + 1, uploads.size());
        StandInServer.Upload upload = uploads.get(uploads.size() - 1);
        // The intent names no campaign, so the upload goes to this fixed default campaign id.
        assertEquals("581283c3e4b016bd98eb5332", upload.campaignId);
        assertEquals(Constants.MEME_TEMP_IMAGE, upload.fileName);
        assertTrue(upload.metadata, upload.metadata.contains("Robin") && upload.metadata.contains("Ohio"));
        // The uploaded file must match the JPEG written above byte for byte, so the form sends the
        // file as it is rather than re-encoding it.
        assertTrue(Arrays.equals(Files.readAllBytes(form.getFileStreamPath(Constants.MEME_TEMP_IMAGE).toPath()),
                Files.readAllBytes(upload.file.toPath())));
        assertEquals("Thanks for sending it!", ((TextView) form.findViewById(R.id.upload_result_message)).getText().toString());

        form.findViewById(R.id.done).performClick();
        assertTrue(form.isFinishing());
    }
}
