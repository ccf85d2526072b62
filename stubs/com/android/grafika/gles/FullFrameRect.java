// Stand-in for grafika's FullFrameRect (com.android.grafika.gles, not served): a plain stand-in for
// the GPU renderer's full-screen quad. It hands out texture names and draws nothing.
package com.android.grafika.gles;

public class FullFrameRect {

    private static int lastTextureId;

    private Texture2dProgram program;

    public FullFrameRect(Texture2dProgram program) {
        this.program = program;
    }

    public int createTextureObject() {
        return ++lastTextureId;
    }

    public void drawFrame(int textureId, float[] texMatrix) {
    }

    public void release(boolean doEglCleanup) {
        program = null;
    }
}
