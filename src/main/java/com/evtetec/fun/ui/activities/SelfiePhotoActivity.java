/*
 * Runs the selfie camera screen: it shows a frame image over a live camera preview, takes a photo
 * and hands a flattened screenshot of the layout to the sticker screen. onCreate loads the frame,
 * checks camera permission and, if granted, builds a CameraSurfaceViewRenderer registered on the
 * surface view's holder. onResume and onPause forward to that renderer, and onResume also creates
 * it if permission was granted later. The renderer field is the shared state: while it is null,
 * the flip button does nothing and the capture button shows the permission dialog instead. Capture
 * waits for the photo's layout pass before taking the screenshot.
 */
package com.evtetec.fun.ui.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.android.grafika.AspectFrameLayout;
import com.evtetec.fun.AndroidApplication;
import com.evtetec.fun.R;
import com.evtetec.fun.Utils.Util;
import com.evtetec.fun.analytics.DMOTracker;
import com.evtetec.fun.network.models.SelfieFrameCMSItem;
import com.evtetec.fun.ui.CameraSurfaceViewRenderer;
import com.evtetec.fun.ui.ScaleImageBuilder;

public class SelfiePhotoActivity extends PureActivity {

    @BindView(R.id.selfie_layout)
    FrameLayout selfieLayout;
    @BindView(R.id.selfie_frame_view)
    ImageView selfieFrameView;
    @BindView(R.id.selfie_surface_view)
    SurfaceView selfieSurfaceView;
    @BindView(R.id.selfie_aspect_frame_layout)
    AspectFrameLayout aspectFrameLayout;
    @BindView(R.id.selfie_button)
    ImageButton selfieButton;
    @BindView(R.id.camera_flip_button)
    ImageButton cameraFlipButton;
    @BindView(R.id.picture_view)
    ImageView pictureView;

    /**
     * Starts on the front camera; each flip inverts it before a new renderer is built with the new
     * value.
     */
    private boolean isDisplayingFrontCamera = true;
    private SelfieCreatorActivity.SourceJourney sourceJourney;
    private SelfieFrameCMSItem frameItem;
    /**
     * Filled only by createCameraSurfaceViewRenderer; onFlipCameraClicked reuses it, which works
     * because flipping requires a renderer, and a renderer exists only after this was set.
     */
    private Point displaySize;
    /**
     * Null until camera permission is granted and a renderer is built; every handler checks it
     * before using the camera.
     */
    private CameraSurfaceViewRenderer cameraSurfaceViewRenderer;

    @Override
    protected int getContentViewResId() {
        return R.layout.activity_selfie_photo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("F84", "SelfiePhotoActivity.onCreate()");
        // The intent must carry both extras; frameItem is dereferenced on the next statement, so a
        // missing "selfie_frame" extra fails here.
        sourceJourney = (SelfieCreatorActivity.SourceJourney) getIntent().getSerializableExtra("source_journey");
        frameItem = (SelfieFrameCMSItem) getIntent().getSerializableExtra("selfie_frame");

        // fit().centerInside() scales the frame image to the view's bounds without cropping it.
        AndroidApplication.getPicasso().load(frameItem.getFrameImage().getFrameImageHTTPS())
                .fit().centerInside().into(selfieFrameView);

        boolean cameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED;

        if (cameraPermission) {
            createCameraSurfaceViewRenderer();
        } else {
            // Without permission the preview surface is hidden, and onResume shows it again once a
            // renderer can be made.
            selfieSurfaceView.setVisibility(View.GONE);
            displayPermissionAlert();
        }

        DMOTracker.INSTANCE.page("selfie_camera_select");
    }

    private void createCameraSurfaceViewRenderer() {
        WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        displaySize = new Point();
        display.getSize(displaySize);
        cameraSurfaceViewRenderer = new CameraSurfaceViewRenderer(displaySize.x, displaySize.y, display, isDisplayingFrontCamera);
        // The renderer receives the surface's lifecycle callbacks through this holder, so it must
        // be registered before the surface is created.
        selfieSurfaceView.getHolder().addCallback(cameraSurfaceViewRenderer);
    }

    @Override
    public void onResume() {
        Log.d("F84", "SelfiePhotoActivity.onResume()");
        super.onResume();
        // Recovers from a denied start: if permission is granted by the time the activity resumes,
        // the preview is shown and the renderer built here instead of in onCreate.
        if(cameraSurfaceViewRenderer == null) {
            boolean cameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED;

            if(cameraPermission) {
                selfieSurfaceView.setVisibility(View.VISIBLE);
                createCameraSurfaceViewRenderer();
            }
        }

        if(cameraSurfaceViewRenderer != null) {
            cameraSurfaceViewRenderer.onResume();
        }
        // Re-enables capture after onSelfieClicked disabled it, for example when the user comes
        // back from the sticker screen.
        selfieButton.setEnabled(true);
    }

    @Override
    public void onPause() {
        Log.d("F84", "SelfiePhotoActivity.onPause()");
        super.onPause();
        if(cameraSurfaceViewRenderer != null) {
            cameraSurfaceViewRenderer.onPause();
        }
    }

    @OnClick(R.id.camera_flip_button)
    void onFlipCameraClicked() {
        if(cameraSurfaceViewRenderer != null) {
            // Any journey other than CategoryActivity, including a null one, is reported as
            // "feed".
            String source = sourceJourney == SelfieCreatorActivity.SourceJourney.CategoryActivity ? "nav" : "feed";
            DMOTracker.INSTANCE.gameEventWithMessage("selfie_camera_facing|" + source, "selfie/" +
                    frameItem.getFrameID(), frameItem.getFrameID() + "/" + "unknown", "portrait");
            isDisplayingFrontCamera = !isDisplayingFrontCamera;
            // The old renderer is paused and dropped before its surface is removed, so only one
            // renderer holds the camera at a time.
            cameraSurfaceViewRenderer.onPause();
            cameraSurfaceViewRenderer = null;
            // Replace the surface view so the renderer for the other camera gets a fresh surface
            aspectFrameLayout.removeView(selfieSurfaceView);
            selfieSurfaceView = null;
            selfieSurfaceView = new SurfaceView(this);
            selfieSurfaceView.setVisibility(View.VISIBLE);
            WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            // Reuses the size measured at creation; the new renderer opens the camera selected by
            // the toggled flag, e.g. true becomes false for the rear camera.
            cameraSurfaceViewRenderer = new CameraSurfaceViewRenderer(displaySize.x, displaySize.y, display, isDisplayingFrontCamera);
            selfieSurfaceView.getHolder().addCallback(cameraSurfaceViewRenderer);
            // Index 0 puts the new surface first in draw order, beneath the layout's other
            // children, matching the removed one; onResume is called only after it is attached.
            aspectFrameLayout.addView(selfieSurfaceView, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            cameraSurfaceViewRenderer.onResume();
        }
    }

    @OnClick(R.id.selfie_button)
    void onSelfieClicked() {
        if(cameraSurfaceViewRenderer != null) {
            DMOTracker.INSTANCE.delayedNav("selfie_taken", "selfie_camera_select");
            String source = sourceJourney == SelfieCreatorActivity.SourceJourney.CategoryActivity ? "nav" : "feed";
            DMOTracker.INSTANCE.gameEventWithMessage("selfie_taken|" + source, "selfie/" +
                    frameItem.getFrameID(), frameItem.getFrameID() + "/" + "unknown", "portrait");
            // Blocks a second capture while this one is in progress; onResume turns it back on.
            selfieButton.setEnabled(false);

            final Activity activity = this;

            cameraSurfaceViewRenderer.takePicture(new CameraSurfaceViewRenderer.TakePictureInterface() {
                @Override
                public void onPictureTaken(final Bitmap bitmap) {
                    pictureView.setImageBitmap(bitmap);
                    pictureView.setAdjustViewBounds(true);
                    pictureView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    // Waits for the next layout pass so the photo is measured and placed in
                    // pictureView before the screen is captured.
                    pictureView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // The listener removes itself first, so the capture and navigation
                            // happen only once even if layout runs again.
                            pictureView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            Log.d("F84", "Surface: " + selfieSurfaceView.getWidth() + "x" + selfieSurfaceView.getHeight());
                            Log.d("F84", "Bitmap: " + bitmap.getWidth() + "x" + bitmap.getHeight());

                            // Captures selfieLayout at its current size, so what is drawn inside
                            // it, the photo included, ends up in a single bitmap.
                            Bitmap combinedBitmap = ScaleImageBuilder.getScreenshot(selfieLayout, selfieLayout.getWidth(), selfieLayout.getHeight());
                            // The result is passed to the sticker screen through a static field,
                            // not through the intent.
                            SelfieStickerActivity.GlobalScreenshot = combinedBitmap;
                            // The view drops its reference before the bitmap is recycled, so it
                            // cannot draw the recycled bitmap.
                            pictureView.setImageBitmap(null);
                            bitmap.recycle();
                            navigator.navigateToSelfieSticker(activity, frameItem, sourceJourney);
                        }
                    });
                }
            });
        } else {
            // A null renderer here means camera permission was not granted.
            displayPermissionAlert();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        DMOTracker.INSTANCE.delayedNav("back", "selfie_camera_select");
    }

    private void displayPermissionAlert() {
        // The dialog can only be closed with its button, since both back-cancel and outside
        // touches are disabled; the button's handler does nothing more than the default dismiss.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.selfie_photo_no_permission_title)
                .setMessage(R.string.selfie_photo_no_permission_message)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .create();
        dialog.setCanceledOnTouchOutside(false);
        Util.showDialog(dialog);
    }

}
