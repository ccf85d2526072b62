// Stand-in for grafika's GlUtil (com.android.grafika.gles, not served): only the error check the
// GPU renderer calls.
package com.android.grafika.gles;

import android.opengl.GLES20;

public class GlUtil {

    private GlUtil() {
    }

    public static void checkGlError(String op) {
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            throw new RuntimeException(op + ": glError 0x" + Integer.toHexString(error));
        }
    }
}
