/*
 * Checks that submitting the selfie form uploads the saved selfie under the campaign's submission
 * id rather than the campaign key it was looked up by. The intent carries the selfie asset, the
 * camp-summer campaign taken from the application's selfie stack, and its frame. The form is
 * filled in and submitted, and the uploads StandIn recorded are read only after the result view
 * shows.
 */
package com.evtetec.fun.ui.activities;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.evtetec.fun.AndroidApplication;
import com.evtetec.fun.R;
import com.evtetec.fun.testutil.StandIn;
import com.evtetec.fun.ui.models.Asset;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import standin.StandInServer;

import static com.evtetec.fun.ui.activities.SelfieTestSupport.frame;
import static com.evtetec.fun.ui.activities.SelfieTestSupport.saveSelfie;
import static com.evtetec.fun.ui.activities.SelfieTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SubmitSelfieActivityTest {

    @Before
    public void setUp() {
        // Loading the CMS fills the selfie stack whose campaign map camp-summer is read from.
        SelfieTestSupport.loadCms();
    }

    @Test
    public void submitUploadsTheSelfieUnderTheCampaignsSubmissionId() throws Exception {
        // The selfie is saved as mine.jpg, the name that must reappear as the upload's file name
        // and that getFileStreamPath reads back below.
        Asset selfie = saveSelfie(frame("frame-sunny"), "mine.jpg");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubmitSelfieActivity.class)
                .putExtra("selfie_asset", selfie)
                .putExtra("selfie_campaign", AndroidApplication.getCurrent().getSelfieStack().getCampaignMap().get("camp-summer"))
                .putExtra("selfie_frame", frame("frame-sunny"));
        final SubmitSelfieActivity form = Robolectric.buildActivity(SubmitSelfieActivity.class, intent).setup().get();
        // The new upload is taken as the last entry, after comparing the count with this one.
        final int before = StandIn.uploads().size();

        ((EditText) form.findViewById(R.id.first_name)).setText("Robin");
        ((Spinner) form.findViewById(R.id.state)).setSelection(4);
        // Spinner position 4 must come out as California in the metadata.
        form.findViewById(R.id.submit).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return form.findViewById(R.id.result).getVisibility() == View.VISIBLE;
            }
        });

        List<StandInServer.Upload> uploads = StandIn.uploads();
        assertEquals(before + 1, uploads.size());
        StandInServer.Upload upload = uploads.get(uploads.size() - 1);
        // The campaign was looked up as camp-summer, but the upload must use its submission id
        // instead.
        assertEquals("sub-summer-2026", upload.campaignId);
        assertEquals("mine.jpg", upload.fileName);
        assertTrue(upload.metadata, upload.metadata.contains("Robin") && upload.metadata.contains("California"));
        // The uploaded file must be byte-identical to the saved selfie.
        assertTrue(Arrays.equals(Files.readAllBytes(form.getFileStreamPath("mine.jpg").toPath()),
                Files.readAllBytes(upload.file.toPath())));
        assertEquals("Thanks for sending it!", ((TextView) form.findViewById(R.id.upload_result_message)).getText().toString());
    }
}
