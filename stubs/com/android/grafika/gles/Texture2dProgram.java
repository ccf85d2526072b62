// Stand-in for grafika's Texture2dProgram (com.android.grafika.gles, not served): a plain stand-in
// for the GPU renderer's shader program. It compiles no shader.
package com.android.grafika.gles;

public class Texture2dProgram {

    public enum ProgramType {
        TEXTURE_EXT
    }

    public Texture2dProgram(ProgramType programType) {
    }
}
