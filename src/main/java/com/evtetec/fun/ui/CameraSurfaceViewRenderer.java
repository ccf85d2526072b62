/*
 * Opens a camera, streams its preview into one OpenGL ES texture, and draws each frame into every
 * registered SurfaceHolder, cropped to fill the container. onResume opens and configures the
 * camera and computes the scale factors, and surfaceCreated or onResume wraps each holder in a
 * WindowSurface. The first holder wrapped sets up the shared EGL context, texture and
 * SurfaceTexture and starts the preview. Each camera frame calls onFrameAvailable, which posts to
 * MainHandler, which calls drawFrame to render into all surfaces. onPause releases the camera and
 * GL objects but keeps the holder list, so the next onResume can rebuild them.
 */
package com.evtetec.fun.ui;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.android.grafika.gles.EglCore;
import com.android.grafika.gles.FullFrameRect;
import com.android.grafika.gles.GlUtil;
import com.android.grafika.gles.Texture2dProgram;
import com.android.grafika.gles.WindowSurface;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Renders the camera preview into one or more SurfaceHolders.
 */
public class CameraSurfaceViewRenderer
    implements SurfaceHolder.Callback, SurfaceTexture.OnFrameAvailableListener
{
    /**
     * 4x4 texture transform filled from the SurfaceTexture on each drawFrame and reused by
     * getBitmap, so a capture uses the matrix of the last latched frame.
     */
    private final float[] projectionMatrix = new float[16];

    private SurfaceTexture cameraSurfaceTexture;

    private EglCore eglCore;
    private FullFrameRect fullFrameRect;
    /**
     * GL texture name created by fullFrameRect and wrapped by cameraSurfaceTexture; drawFrame and
     * getBitmap both draw from it.
     */
    private int textureID;
    /**
     * One of the Camera.CameraInfo facing constants, chosen in the constructor and matched against
     * each camera in onResume.
     */
    private int desiredCamera;
    /**
     * Container size as given to the constructor; onResume passes it height-first to the size
     * pickers and uses it unswapped for the scale factors.
     */
    private int containerWidth;
    private int containerHeight;
    /**
     * Preview size as laid out on screen, which is the camera's chosen preview size with width and
     * height swapped.
     */
    private int previewWidth;
    private int previewHeight;
    private Camera camera;
    private int displayRotationDegrees;
    private Display display;   // used for .getRotation() in onResume
    /**
     * Viewport multipliers set in onResume; for positive sizes one is 1 and the other is at least
     * 1, so the preview overflows the surface rather than falling short of it.
     */
    private float widthScale;
    private float heightScale;

    /**
     * Live EGL window surfaces keyed by holder and emptied by onPause; surfaceHolders survives a
     * pause so that onResume can re-create each entry.
     */
    private HashMap<SurfaceHolder, WindowSurface>
        surfaceMap = new HashMap<SurfaceHolder, WindowSurface>();
    private List<SurfaceHolder> surfaceHolders = new ArrayList<SurfaceHolder>();

    // This handler is used to post message back onto the main thread
    private MainHandler mainHandler = new MainHandler(this);

    /**
     * Only stores settings; the camera and GL objects are created later by onResume and the
     * surface callbacks.
     */
    public CameraSurfaceViewRenderer(int width, int height, Display display, boolean isFrontCamera) {
        this.containerWidth = width;
        this.containerHeight = height;
        this.display = display;
        desiredCamera = isFrontCamera ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
     }

    public int getPreviewWidth()
    {
        return previewWidth;
    }

    public int getPreviewHeight()
    {
        return previewHeight;
    }

    public static interface TakePictureInterface {
        public void onPictureTaken(Bitmap bitmap);
    }

    /**
     * Runs synchronously on the calling thread, so the callback receives the bitmap before this
     * method returns; at least one surface must be registered, because getBitmap reads the first
     * one.
     */
    public void takePicture(final TakePictureInterface tpi) {
        tpi.onPictureTaken(getBitmap());
    }


    /**
     * Must run before the first surface is initialized, because initializeSurfaceHolder hands the
     * preview texture to camera and starts the preview.
     */
    public void onResume()
    {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Try to find a camera facing the desired direction.
        int numCameras = Camera.getNumberOfCameras();
        // Opens the first camera whose facing matches; info keeps that camera's data for the
        // orientation math below, and if none matches it holds the last camera inspected.
        for (int i = 0; i < numCameras; i++)
        {
            Camera.getCameraInfo(i, info);
            if (info.facing == desiredCamera)
            {
                camera = Camera.open(i);
                break;
            }
        }
        // Falls back to Camera.open() when no camera has the desired facing.
        if (camera == null)
        {
            Log.d("F84", "No front-facing camera found; opening default");
            camera = Camera.open();    // opens first back-facing camera
        }
        if (camera == null)
        {
            throw new RuntimeException("Unable to open camera");
        }

        // Display rotation in degrees; a value outside the four constants leaves 0.
        int displayRotation = display.getRotation();
        int degrees = 0;
        switch (displayRotation) {
            case Surface.ROTATION_0: degrees = 0; break;
            case Surface.ROTATION_90: degrees = 90; break;
            case Surface.ROTATION_180: degrees = 180; break;
            case Surface.ROTATION_270: degrees = 270; break;
        }

        // Example: a back camera with orientation 90 and the display at ROTATION_0 gives (90 - 0 +
        // 360) % 360 = 90; a front camera with orientation 270 gives (270 + 0) % 360 = 270, then
        // (360 - 270) % 360 = 90.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            displayRotationDegrees = (info.orientation + degrees) % 360;
            displayRotationDegrees = (360 - displayRotationDegrees) % 360;  // compensate for it being mirrored
        } else {
            displayRotationDegrees = (info.orientation - degrees + 360) % 360;
        }

        camera.setDisplayOrientation(displayRotationDegrees);

        Camera.Parameters parms = camera.getParameters();

        // Passed height first so the target ratio matches landscape camera sizes. Example: a
        // 1080x1920 container asks for ratio 1920/1080 ≈ 1.78 and height 1080, so 1920x1080 would
        // win, giving previewWidth 1080 and previewHeight 1920.
        Camera.Size optimalPreviewSize = getOptimalPreviewSize(containerHeight, containerWidth, parms);

        // The camera sizes are in landscape orientation, so height and width are flipped
        previewWidth = optimalPreviewSize.height;
        previewHeight = optimalPreviewSize.width;
        // Swapping back hands the camera the size exactly as it listed it.
        parms.setPreviewSize(previewHeight, previewWidth);

        // Only the product of the two arguments affects the picture size choice, so the argument
        // order does not matter there.
        Camera.Size optimalPictureSize = getOptimalPictureSize(containerHeight, containerWidth, parms);

        parms.setPictureSize(optimalPictureSize.width, optimalPictureSize.height);

        // Give the camera a hint that we're recording video.  This can have a big
        // impact on frame rate.
        if (parms.getSupportedFocusModes().contains(
                Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            parms.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        }

        // None of the set calls above reach the camera until this single call applies them.
        camera.setParameters(parms);

        // Our surface is the wrong shape for the camera's preview size, so scale it so there aren't
        // any horizontal or vertical black bars.
        float scale1 = (float)containerWidth / previewWidth;
        float scale2 = (float)containerHeight / previewHeight;
        // Example: a 1080x1920 container with a 1080x1440 preview gives scale1 = 1.0 and scale2 ≈
        // 1.33, so heightScale = 1 and widthScale = 1920 / 1440 ≈ 1.33; the viewport then runs
        // past the right edge of the surface and the extra width is cut off.
        if (Math.abs(scale1) < Math.abs(scale2))
        {
            float previewHeightInWindowSize = scale1 * previewHeight;
            heightScale = 1;
            widthScale = containerHeight / previewHeightInWindowSize;
        }
        else
        {
            float previewWidthInWindowSize = scale2 * previewWidth;
            heightScale = containerWidth / previewWidthInWindowSize;
            widthScale = 1;
        }

        // Among other things this will create new eglSurface objects
        for (SurfaceHolder surfaceHolder : surfaceHolders)
        {
            // Holders remembered from before a pause get new WindowSurfaces here because onPause
            // emptied surfaceMap; holders already in the map are skipped inside.
            initializeSurfaceHolder(surfaceHolder);
        }
    }

    /**
     * Tears down in order: the camera first so no more frames arrive, then the SurfaceTexture, the
     * window surfaces, the GL program, and last the EGL context they depend on. Every step is
     * null-guarded, so a repeated call does nothing further, and surfaceHolders is kept for the
     * next onResume.
     */
    public void onPause()
    {
        Log.d("F84", "CameraSurfaceViewRenderer.onPause()");
        if (camera != null)
        {
            camera.stopPreview();
            camera.release();
            camera = null;
        }

        if (cameraSurfaceTexture != null)
        {
            cameraSurfaceTexture.release();
            cameraSurfaceTexture = null;
        }

        for (WindowSurface windowSurface : surfaceMap.values())
        {
            windowSurface.release();
        }
        surfaceMap.clear();

        if (fullFrameRect != null)
        {
            fullFrameRect.release(false);
            fullFrameRect = null;
        }
        if (eglCore != null)
        {
            eglCore.release();
            eglCore = null;
        }
    }


    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        Log.d("F84", "CameraSurfaceViewRenderer.surfaceCreated()");
        initializeSurfaceHolder(holder);
    }


    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        Log.d("F84", "CameraSurfaceViewRenderer.surfaceDestroyed()");
        removeSurfaceHolder(holder);
    }


    /**
     * Size changes are not tracked; drawFrame reads each WindowSurface's size at draw time
     * instead.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}


    /**
     * Ignores null and holders that already have a WindowSurface, so repeated calls from
     * surfaceCreated and onResume yield one surface per holder. All surfaces share one EglCore,
     * which lets a single texture feed all of them.
     */
    private void initializeSurfaceHolder(SurfaceHolder surfaceHolder)
    {
        if (surfaceHolder != null && !surfaceMap.containsKey(surfaceHolder))
        {
            if (!surfaceHolders.contains(surfaceHolder))
            {
                surfaceHolders.add(surfaceHolder);
            }

            if (eglCore == null)
            {
                eglCore = new EglCore(null, 0);
            }

            WindowSurface windowSurface = new WindowSurface(eglCore, surfaceHolder.getSurface(), false);
            windowSurface.getWidth();
            windowSurface.getHeight();

            // Only after windowSurface.getWidth(), etc. call makeCurrent()
            if (fullFrameRect == null)
            {
                // Only the first surface after construction or after a pause builds the GL
                // program, texture and SurfaceTexture while current; later surfaces reuse them
                // through the shared context.
                windowSurface.makeCurrent();
                fullFrameRect = new FullFrameRect(
                        new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_EXT));
                textureID = fullFrameRect.createTextureObject();   // need to do before textureSurface
                cameraSurfaceTexture = new SurfaceTexture(textureID);
                cameraSurfaceTexture.setOnFrameAvailableListener(this);
                try
                {
                    camera.setPreviewTexture(cameraSurfaceTexture);
                }
                catch (IOException ioe)
                {
                    // The IOException is rethrown unchecked, so startPreview below is not reached.
                    throw new RuntimeException(ioe);
                }
                camera.startPreview();
            }

            surfaceMap.put(surfaceHolder, windowSurface);
            Log.d("F84", "CameraSurfaceViewRenderer.initializeSurfaceHolder() - new count: " + surfaceMap.size());
        }
    }


    /**
     * Releases and forgets the holder's WindowSurface; even when it is the last one, the shared GL
     * objects and the camera stay alive until onPause.
     */
    private void removeSurfaceHolder(SurfaceHolder surfaceHolder)
    {
        surfaceHolders.remove(surfaceHolder);
        WindowSurface windowSurface = surfaceMap.get(surfaceHolder);
        if (windowSurface != null)
        {
            windowSurface.release();
            surfaceMap.remove(surfaceHolder);
            Log.d("F84", "CameraSurfaceViewRenderer.removeSurfaceHolder() - new count: " + surfaceMap.size());
        }
    }


    /**
     * Sends what = 0, which MainHandler matches as MSG_FRAME_AVAILABLE, so drawing happens on the
     * handler's thread rather than inside this callback.
     */
    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture)
    {
        // The SurfaceTexture uses this to signal the availability of a new frame; draw it on
        // the main thread.
        mainHandler.sendEmptyMessage(0);
    }

    /**
     * Bound to the looper of the thread that constructs the renderer. Holds the renderer weakly so
     * queued messages do not keep it alive; a message that arrives after collection is logged and
     * dropped.
     */
    private static class MainHandler extends Handler
    {
        public static final int MSG_FRAME_AVAILABLE = 0;
        private WeakReference<CameraSurfaceViewRenderer> weakRenderer;
        public MainHandler(CameraSurfaceViewRenderer renderer) {
            weakRenderer = new WeakReference<CameraSurfaceViewRenderer>(renderer);
        }

        @Override
        public void handleMessage(Message inputMessage)
        {
            CameraSurfaceViewRenderer renderer = weakRenderer.get();
            if (renderer == null)
            {
                Log.d("F84", "Got message for dead activity");
                return;
            }

            switch (inputMessage.what)
            {
                case MSG_FRAME_AVAILABLE:
                    renderer.drawFrame();
                    break;
            }
        }
    }


    /**
     * The eglCore check covers frame messages still queued after onPause released everything.
     */
    private void drawFrame()
    {
        if (eglCore == null)
        {
            Log.d("F84", "Skipping drawFrame after shutdown");
            return;
        }

        // Latch the next frame from the camera.
        cameraSurfaceTexture.updateTexImage();
        cameraSurfaceTexture.getTransformMatrix(projectionMatrix);

        // Each surface is made current in turn, drawn from the same latched texture and matrix,
        // then swapped; its viewport is that surface's own size times the onResume scales.
        for (WindowSurface windowSurface : surfaceMap.values())
        {
            windowSurface.makeCurrent();
            GLES20.glViewport(0, 0, (int)(windowSurface.getWidth() * widthScale),
                    (int)(windowSurface.getHeight() * heightScale));
            fullFrameRect.drawFrame(textureID, projectionMatrix);
            windowSurface.swapBuffers();
        }
    }


    /**
     * Takes the first value in surfaceMap, and a HashMap defines no order, so with several
     * surfaces any one of them may be read; an empty map makes the array index fail.
     */
    private Bitmap getBitmap()
    {
        // Need access to the WindowSurface dimensions so can fetch the image from GLES.
        WindowSurface windowSurface = (WindowSurface)surfaceMap.values().toArray()[0];

        // The back buffer is undefined after a swap, so redraw the latched frame into this
        // surface before reading it.
        windowSurface.makeCurrent();
        GLES20.glViewport(0, 0, (int)(windowSurface.getWidth() * widthScale),
                (int)(windowSurface.getHeight() * heightScale));
        fullFrameRect.drawFrame(textureID, projectionMatrix);

        // Uses the full surface size, not the scaled viewport, so the bitmap covers exactly what
        // that surface shows.
        int w = windowSurface.getWidth();
        int h = windowSurface.getHeight();

        // Four bytes per pixel for GL_RGBA with GL_UNSIGNED_BYTE.
        ByteBuffer buf = ByteBuffer.allocateDirect(w * h * 4);
        buf.order(ByteOrder.LITTLE_ENDIAN);

        GLES20.glReadPixels(0, 0, w, h, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buf);
        GlUtil.checkGlError("glReadPixels");
        buf.rewind();

        // GL readout is upside down, so swap the rows top to bottom.
        byte[] pixelMirrored = new byte[w * 4];
        // Each pass reads top row i into pixelMirrored, which moves position to the end of that
        // row; limit - position is then the start of row h-1-i, which is copied up into row i, and
        // the saved row goes down into its place. Example: w = 2, h = 3 gives 8-byte rows and one
        // pass, swapping bytes 0-7 with 16-23 while the middle row stays.
        for (int i = 0; i < h / 2; i++) {
            buf.get(pixelMirrored);
            System.arraycopy(buf.array(), buf.limit() - buf.position(), buf.array(), buf.position() - w * 4, w * 4);
            System.arraycopy(pixelMirrored, 0, buf.array(), buf.limit() - buf.position(), w * 4);
        }
        buf.rewind();

        // The rewound buffer is copied in from its start to fill all w x h pixels.
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bmp.copyPixelsFromBuffer(buf);
        return bmp;
    }

    /**
     * Orders sizes by pixel area (width times height), ascending; sizes of equal area compare as
     * equal.
     */
    private static class SizeComparator implements Comparator<Camera.Size>
    {
        public int compare(Camera.Size z1, Camera.Size z2)
        {
            int width1 = z1.width * z1.height;
            int width2 = z2.width * z2.height;

            if (width1 < width2){
                return -1;
            } else if (width1 > width2){
                return 1;
            } else {
                return 0;
            }
        }
    }

    /**
     * Sorts the supported list in place, largest area first, then keeps the first size with the
     * smallest aspect-ratio gap, so among equal ratios the biggest wins. Example: with target
     * 1.78, 1920x1080 beats 1280x720. Returns null for an empty list.
     */
    public static Camera.Size getBestAspectPreviewSize(int width, int height, Camera.Parameters parms) {

        double targetRatio=((double)width)/height;
        Camera.Size optimalSize = null;
        double minAspectDiff = Double.MAX_VALUE;

        List<Camera.Size> sizes =  parms.getSupportedPreviewSizes();

        // prefer bigger
        Collections.sort(sizes, Collections.reverseOrder(new SizeComparator()));

        for (Camera.Size size : sizes) {
            double ratio = (double)size.width/size.height;
            if (Math.abs(ratio - targetRatio) < minAspectDiff) {
                optimalSize = size;
                minAspectDiff = Math.abs(ratio - targetRatio);
            }
        }
        return optimalSize;
    }

    /**
     * Chooses the smallest supported size whose area is at least width times height, or the
     * smallest of all if none is that large. Example: a target area of 1080 x 1920 = 2,073,600
     * rejects 1600x1200 (1,920,000) and prefers 2048x1536 over 4000x3000. In the fallback the list
     * from parms is itself sorted, and an empty list makes get(0) throw.
     */
    public static Camera.Size getOptimalPictureSize(int width, int height, Camera.Parameters parms) {

        List<Camera.Size> sizes =  parms.getSupportedPictureSizes();
        List<Camera.Size> better = new ArrayList<>();

        int orientedWidth = width;
        int orientedHeight = height;

        // We store this once so we don't use width * height of the screen again and again in the
        // for loops below.
        int size = orientedWidth * orientedHeight;

        // Filter to only the images with higher resolution than the screen (since
        // unless they are higher we will have to upscale them, which will only
        // waste memory and will look bad).
        for (Camera.Size s : sizes) {
            if (s.width * s.height >= size) {
                better.add(s);
            }
        }

        // Fall back to all sizes if no images were big enough
        if (better.size() == 0) {
            better = sizes;
        }

        // Pick the smallest of the candidates to keep the file size small
        Collections.sort(better, new SizeComparator());
        return better.get(0);
    }

    /**
     * First pass: among sizes within 0.1 of the target ratio, the one whose height is closest to
     * the given height, the earliest winning ties. Example: for 1920 by 1080, 1440x1080 (ratio
     * 1.33) is excluded and 1920x1080 beats 1280x720. If nothing is within 0.1, the second pass
     * uses height alone. Returns null only for an empty list.
     */
    public static Camera.Size getOptimalPreviewSize(int width, int height, Camera.Parameters parms) {
        double targetRatio=((double)width)/height;
        List<Camera.Size> sizes =  parms.getSupportedPreviewSizes();
        Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;

        int targetHeight = height;

        // Try to find an size match aspect ratio and size
        for (Camera.Size size : sizes) {
            double ratio = (double)size.width/size.height;
            if (Math.abs(ratio - targetRatio) <= 0.1f) {
                if (Math.abs(size.height - targetHeight) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - targetHeight);
                }
            }
        }

        // Cannot find the one match the aspect ratio, ignore the requirement
        if (optimalSize == null) {
            minDiff = Double.MAX_VALUE;
            for (Camera.Size size : sizes) {
                if (Math.abs(size.height - targetHeight) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - targetHeight);
                }
            }
        }

        return optimalSize;
    }
}
