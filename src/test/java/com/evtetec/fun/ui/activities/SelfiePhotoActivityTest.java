/*
 * Robolectric test for the camera screen. setUp registers a back camera as id 0 and a front camera
 * as id 1, and grants the camera permission. The test checks that the screen opens the front
 * camera first. It then checks that the flip button reopens the back camera behind a new
 * SurfaceView. Last, it checks that the shutter hands the frame, the source journey and a
 * screenshot of the framed layout to the sticker screen. The surface helper reads the preview as
 * the first child of the aspect frame layout.
 */
package com.evtetec.fun.ui.activities;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.evtetec.fun.R;
import com.evtetec.fun.network.models.SelfieFrameCMSItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.concurrent.Callable;

import static com.evtetec.fun.ui.activities.SelfieTestSupport.frame;
import static com.evtetec.fun.ui.activities.SelfieTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SelfiePhotoActivityTest {

    /**
     * Camera ids as addCamera registers them, compared with ShadowCamera.getLastOpenedCameraId().
     */
    private static final int BACK = 0;
    private static final int FRONT = 1;

    @Before
    public void setUp() {
        SelfieTestSupport.loadCms();
        // Drops camera info left over from earlier tests, so exactly these two cameras exist.
        ShadowCamera.clearCameraInfo();
        addCamera(BACK, Camera.CameraInfo.CAMERA_FACING_BACK);
        addCamera(FRONT, Camera.CameraInfo.CAMERA_FACING_FRONT);
        // Granted before the activity is built, so a permission check during start-up finds CAMERA
        // already allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    @Test
    public void previewFlipAndShutterHandTheFramedPictureToTheStickerScreen() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelfiePhotoActivity.class)
                .putExtra("selfie_frame", frame("frame-sunny"))
                .putExtra("source_journey", SelfieCreatorActivity.SourceJourney.CategoryActivity);
        final SelfiePhotoActivity camera = Robolectric.buildActivity(SelfiePhotoActivity.class, intent).setup().get();
        // The screen starts on the front camera (id 1).
        assertEquals(FRONT, ShadowCamera.getLastOpenedCameraId());
        // Kept to prove below that flipping replaces the preview view instead of reusing it.
        SurfaceView firstSurface = surface(camera);

        camera.findViewById(R.id.camera_flip_button).performClick();
        // ButterKnife ignores a second click until the main looper has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BACK, ShadowCamera.getLastOpenedCameraId());
        SurfaceView surface = surface(camera);
        assertNotSame(firstSurface, surface);

        // The system creates the new surface; the renderer draws into it from then on.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        // Calls surfaceCreated on every callback registered on the new surface's fake holder.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // Cleared so the assertNotNull below proves this shutter press wrote the screenshot.
        SelfieStickerActivity.GlobalScreenshot = null;
        camera.findViewById(R.id.selfie_button).performClick();
        // The capture finishes asynchronously. peekNextStartedActivity does not consume the
        // intent, so getNextStartedActivity can still read it below.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(camera).peekNextStartedActivity() != null;
            }
        });

        Intent toStickers = shadowOf(camera).getNextStartedActivity();
        assertEquals(SelfieStickerActivity.class.getName(), toStickers.getComponent().getClassName());
        assertEquals("frame-sunny", ((SelfieFrameCMSItem) toStickers.getSerializableExtra("selfie_frame")).getFrameID());
        assertEquals(SelfieCreatorActivity.SourceJourney.CategoryActivity, toStickers.getSerializableExtra("source_journey"));
        // The whole photo-with-frame layout is captured.
        assertNotNull(SelfieStickerActivity.GlobalScreenshot);
        // The screenshot has the same width and height as selfie_layout.
        assertEquals(camera.findViewById(R.id.selfie_layout).getWidth(), SelfieStickerActivity.GlobalScreenshot.getWidth());
        assertEquals(camera.findViewById(R.id.selfie_layout).getHeight(), SelfieStickerActivity.GlobalScreenshot.getHeight());
    }

    private static SurfaceView surface(SelfiePhotoActivity camera) {
        return (SurfaceView) ((ViewGroup) camera.findViewById(R.id.selfie_aspect_frame_layout)).getChildAt(0);
    }

    /**
     * Registers a CameraInfo with the given facing under the given id in ShadowCamera's table.
     */
    private static void addCamera(int id, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        ShadowCamera.addCameraInfo(id, info);
    }
}
