// Stand-in for grafika's EglCore (com.android.grafika.gles, not served): a plain stand-in for the
// GPU renderer's EGL display/context. It creates no EGL context; it only lets the renderer's code run.
package com.android.grafika.gles;

import android.opengl.EGLContext;

public final class EglCore {

    public EglCore(EGLContext sharedContext, int flags) {
    }

    public void release() {
    }
}
