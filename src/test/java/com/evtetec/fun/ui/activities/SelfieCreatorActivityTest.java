/*
 * Tests the selfie frame picker reached from its two entry points: a selfie-frame page in
 * SingleContentActivity and the category menu. Each route sets a source journey that the picker
 * passes on, with the tapped frame, to SelfiePhotoActivity. The camera permission is covered both
 * ways: once granted, tiles show a live preview and every frame is recorded as seen, hiding the
 * menu's unseen dot; once denied, a preference flag stops the picker from asking again. Only the
 * CMS is loaded before each test.
 */
package com.evtetec.fun.ui.activities;

import android.Manifest;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evtetec.fun.R;
import com.evtetec.fun.Utils.AssetHelper;
import com.evtetec.fun.network.models.SelfieFrameCMSItem;
import com.evtetec.fun.ui.fragments.SelfieFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.Callable;

import static com.evtetec.fun.ui.activities.SelfieTestSupport.frame;
import static com.evtetec.fun.ui.activities.SelfieTestSupport.prefs;
import static com.evtetec.fun.ui.activities.SelfieTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SelfieCreatorActivityTest {

    @Before
    public void setUp() throws Exception {
        SelfieTestSupport.loadCms();
        // The feed (MainActivity) binds the sign-in service.
    }

    @Test
    public void promptInFeedOpensFramePickerThenCameraWithTappedFrame() throws Exception {
        // The feed pages a selfie frame through ContentFragment.newInstance, which gives SelfieFragment.
        Intent feed = new Intent(RuntimeEnvironment.getApplication(), SingleContentActivity.class)
                .putExtra(SingleContentActivity.MAIN_ASSET, AssetHelper.buildSelfieFrameAsset(frame("frame-sunny")).build());
        // The single-content screen pages the frame asset, so a SelfieFragment is created for it.
        final SingleContentActivity main = Robolectric.buildActivity(SingleContentActivity.class, feed).setup().get();
        final SelfieFragment[] prompt = new SelfieFragment[1];
        // Polls the fragment manager until a SelfieFragment has a view; the one-slot array carries
        // it out of the callback.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                for (Fragment f : main.getFragmentManager().getFragments()) {
                    if (f instanceof SelfieFragment && f.getView() != null) {
                        prompt[0] = (SelfieFragment) f;
                    }
                }
                return prompt[0] != null;
            }
        });

        // Tapping the frame image is what opens the picker.
        prompt[0].getView().findViewById(R.id.image_view).performClick();

        Intent toPicker = shadowOf(main).getNextStartedActivity();
        assertEquals(SelfieCreatorActivity.class.getName(), toPicker.getComponent().getClassName());
        assertEquals(SelfieCreatorActivity.SourceJourney.MainActivity, toPicker.getSerializableExtra("source_journey"));

        SelfieCreatorActivity picker = Robolectric.buildActivity(SelfieCreatorActivity.class, toPicker).setup().get();
        // Tile 0 holds "frame-sunny", the frame the camera screen must receive.
        tile(picker, 0).performClick();

        Intent toCamera = shadowOf(picker).getNextStartedActivity();
        assertEquals(SelfiePhotoActivity.class.getName(), toCamera.getComponent().getClassName());
        assertEquals("frame-sunny", ((SelfieFrameCMSItem) toCamera.getSerializableExtra("selfie_frame")).getFrameID());
        assertEquals(SelfieCreatorActivity.SourceJourney.MainActivity, toCamera.getSerializableExtra("source_journey"));
    }

    @Test
    public void categoryMenuOpensPickerThatAsksForCameraAndMarksFramesSeen() throws Exception {
        CategoryActivity menu = Robolectric.buildActivity(CategoryActivity.class).setup().get();
        menu.findViewById(R.id.selfie_creator).performClick();
        Intent toPicker = shadowOf(menu).getNextStartedActivity();
        assertEquals(SelfieCreatorActivity.SourceJourney.CategoryActivity, toPicker.getSerializableExtra("source_journey"));

        final SelfieCreatorActivity picker = Robolectric.buildActivity(SelfieCreatorActivity.class, toPicker).setup().get();
        assertEquals("Pick a frame", ((android.widget.TextView) picker.findViewById(R.id.frame_picker_message)).getText().toString());
        // The picker asks for the camera as it opens, and the tile preview stays hidden until the
        // result comes in.
        ShadowActivity.PermissionsRequest request = shadowOf(picker).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        assertEquals(View.GONE, tile(picker, 0).findViewById(R.id.item_surface_view).getVisibility());

        // Granted: every tile gets its live preview.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The grant is delivered by calling the callback directly, after the permission is granted
        // in the shadow application.
        picker.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Previews appear after binding, so the test polls until tile 0's surface view is visible.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                RecyclerView.ViewHolder holder = ((RecyclerView) picker.findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(0);
                return holder != null && holder.itemView.findViewById(R.id.item_surface_view).getVisibility() == View.VISIBLE;
            }
        });

        // Checked with contains, so the test does not depend on how the ids are joined or ordered
        // in the stored string.
        String seen = prefs().getString("seen_selfie_frames", "");
        assertTrue(seen, seen.contains("frame-sunny") && seen.contains("frame-spring-bloom") && seen.contains("frame-classic"));
        // A fresh menu reads the seen list, and with every frame seen its dot is hidden.
        CategoryActivity menuAgain = Robolectric.buildActivity(CategoryActivity.class).setup().get();
        assertEquals(View.GONE, menuAgain.findViewById(R.id.unseen_selfie_dot).getVisibility());

        // Tile 1 is "frame-spring-bloom" and keeps the CategoryActivity journey.
        tile(picker, 1).performClick();
        Intent toCamera = shadowOf(picker).getNextStartedActivity();
        assertEquals("frame-spring-bloom", ((SelfieFrameCMSItem) toCamera.getSerializableExtra("selfie_frame")).getFrameID());
        assertEquals(SelfieCreatorActivity.SourceJourney.CategoryActivity, toCamera.getSerializableExtra("source_journey"));
    }

    @Test
    public void cameraDeniedForGoodIsNotAskedAgain() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelfieCreatorActivity.class)
                .putExtra("source_journey", SelfieCreatorActivity.SourceJourney.CategoryActivity);
        SelfieCreatorActivity picker = Robolectric.buildActivity(SelfieCreatorActivity.class, intent).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(picker).getLastRequestedPermission();
        // A single denial delivered here is enough for the picker to set the do-not-ask flag.
        picker.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(prefs().getBoolean("CameraDoNotShowPermission", false));

        // A second picker from the same intent requests no permission and keeps the preview
        // hidden.
        SelfieCreatorActivity again = Robolectric.buildActivity(SelfieCreatorActivity.class, intent).setup().get();
        assertNull(shadowOf(again).getLastRequestedPermission());
        assertEquals(View.GONE, tile(again, 0).findViewById(R.id.item_surface_view).getVisibility());
    }

    /**
     * Throws NullPointerException when the position has no holder; callers only use tiles laid out
     * after setup.
     */
    private static View tile(SelfieCreatorActivity picker, int position) {
        RecyclerView recyclerView = (RecyclerView) picker.findViewById(R.id.recycler_view);
        return recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }
}
