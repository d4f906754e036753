/*
 * Static GL helpers: draining and reporting GL errors, reading shader source from app assets, and
 * compiling a shader. Failures are logged and then signalled by null, 0 or an optional exception.
 */
package io.prover.cameralib.gl.lib;

import android.content.Context;
import android.opengl.GLES20;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class GlUtil {
    public static final String TAG = "GlUtil";

    private GlUtil() {
    }

    /**
     * Drains every pending GL error, logging each; throws for the last one if asked to.
     */
    public static void checkGlError(String op, boolean throwOnError) {
        int error;
        int lastError = GLES20.GL_NO_ERROR;
        // glGetError returns one flag per call, so the loop clears them all. If GL_INVALID_ENUM is
        // followed by GL_INVALID_VALUE, only the latter is thrown.
        while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
            Log.e(TAG, op + ": glError 0x" + Integer.toHexString(error));
            lastError = error;
        }
        if (lastError != GLES20.GL_NO_ERROR && throwOnError) {
            throw new RuntimeException(op + ": glError 0x" + Integer.toHexString(lastError));
        }
    }

    /**
     * The asset's text, or null if it can't be read.
     */
    public static String readShader(Context context, String assetPath) {
        try (InputStream in = context.getAssets().open(assetPath)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // Copies the asset in 4 KB chunks until read reports the end of the stream.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            // The bytes are decoded as UTF-8 only after all of them are read, so multibyte
            // characters split across chunks stay intact.
            return out.toString("UTF-8");
        } catch (IOException e) {
            Log.e("ESShader", "Error reading shader: " + assetPath, e);
            return null;
        }
    }

    /**
     * The compiled shader's name, or 0 if it did not compile.
     */
    public static int loadShader(int shaderType, String source) {
        int shader = GLES20.glCreateShader(shaderType);
        if (shader == 0) {
            return 0;
        }
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        // On failure the compiler's message is logged and the shader object is deleted, so only a
        // usable name is ever returned.
        if (compiled[0] == 0) {
            Log.e("ESShader", GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }
}
