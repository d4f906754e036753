/*
 * Builds a GL program from a vertex and fragment shader source read through GlUtil, and stores its
 * handle in programName, or 0 if any step fails. load reads both sources, compiles each shader and
 * then links them. A failed step skips the rest and deletes whatever was already created. release
 * deletes the program and zeroes the handle, so a second call does nothing. Like every GLES20
 * call, these need a current GL context on the calling thread.
 */
package io.prover.cameralib.gl.prog;

import android.content.Context;
import android.opengl.GLES20;
import android.util.Log;

import io.prover.cameralib.gl.lib.GlUtil;

public abstract class GlProgram {
    /**
     * GL program handle; 0 means nothing is loaded or the last load failed, which release checks
     * before deleting.
     */
    public int programName;

    public void release() {
        if (programName != 0) {
            GLES20.glDeleteProgram(programName);
            programName = 0;
        }
    }

    /**
     * Overwrites programName without deleting an earlier program, so call release first when
     * reloading or the old handle is lost.
     */
    public void load(Context context, String vertexShaderFile, String fragmentShaderFile) {
        int result = 0;

        // Read the vertex shader into a string
        String vShaderString = GlUtil.readShader(context, vertexShaderFile);

        // A null source for either shader skips everything and leaves result at 0.
        if (vShaderString != null) {
            String fShaderString = GlUtil.readShader(context, fragmentShaderFile);
            if (fShaderString != null) {
                int linked[] = new int[1];
                int vertexShader, fragmentShader;
                int program;

                vertexShader = GlUtil.loadShader(GLES20.GL_VERTEX_SHADER, vShaderString);
                if (vertexShader != 0) {
                    // Load the fragment shader
                    fragmentShader = GlUtil.loadShader(GLES20.GL_FRAGMENT_SHADER, fShaderString);
                    // The fragment shader failed to compile, so the vertex shader is freed here
                    // because no program will own it.
                    if (fragmentShader == 0) {
                        GLES20.glDeleteShader(vertexShader);
                    } else {
                        program = GLES20.glCreateProgram();

                        // A 0 from glCreateProgram skips linking, but both shaders are still
                        // deleted below.
                        if (program != 0) {
                            GLES20.glAttachShader(program, vertexShader);
                            GLES20.glAttachShader(program, fragmentShader);
                            GLES20.glLinkProgram(program);
                            GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linked, 0);

                            if (linked[0] == 0) {
                                Log.e("ESShader", "Error linking program:");
                                Log.e("ESShader", GLES20.glGetProgramInfoLog(program));
                                // Deleting the failed program frees it.
                                GLES20.glDeleteProgram(program);
                            } else {
                                // Only a program whose link status is nonzero is kept.
                                result = program;
                            }
                        }
                        // Shaders stay alive while attached, so deleting them here only marks
                        // them to be freed along with a linked program.
                        GLES20.glDeleteShader(vertexShader);
                        GLES20.glDeleteShader(fragmentShader);
                    }
                }
            }
        }

        this.programName = result;

        // Runs on every path, including failures, and tags any pending GL error with the fragment
        // shader file name.
        GlUtil.checkGlError("load program: " + fragmentShaderFile, true);
    }
}
