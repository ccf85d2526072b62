// Stand-in for grafika's WindowSurface (com.android.grafika.gles, not served): a plain stand-in for
// the GPU renderer's EGL window surface. There is no GPU here, so each surface is a single pixel
// that nothing draws into; making it current and swapping do nothing.
package com.android.grafika.gles;

import android.view.Surface;

public class WindowSurface {

    private Surface surface;
    private boolean releaseSurface;

    public WindowSurface(EglCore eglCore, Surface surface, boolean releaseSurface) {
        this.surface = surface;
        this.releaseSurface = releaseSurface;
    }

    public int getWidth() {
        return 1;
    }

    public int getHeight() {
        return 1;
    }

    public void makeCurrent() {
    }

    public boolean swapBuffers() {
        return true;
    }

    public void release() {
        if (surface != null && releaseSurface) {
            surface.release();
        }
        surface = null;
    }
}
