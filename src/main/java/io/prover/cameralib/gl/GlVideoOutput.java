/*
 * Wraps an IVideoOutput in an EGL window surface so the renderer can make it current, draw into it
 * and swap its buffers. init must run first with the EGL core, because makeCurrent and swapBuffers
 * use the window surface it creates; release tears that surface down.
 */
package io.prover.cameralib.gl;

import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.GLES20;
import android.util.Log;
import android.view.Surface;

import io.prover.cameralib.gl.lib.EglCore;
import io.prover.cameralib.gl.lib.WindowSurface;
import io.prover.cameralib.model.IVideoOutput;

public class GlVideoOutput {
    public final IVideoOutput output;
    public WindowSurface mWindowSurface;

    public GlVideoOutput(IVideoOutput output) {
        this.output = output;
    }

    /**
     * Prefers the output's Surface and falls back to its SurfaceTexture. If both are null, no
     * window surface is created and mWindowSurface is left unset.
     */
    public void init(EglCore mEglCore) {
        Surface surface = this.output.getSurface();
        if (surface != null) {
            // TODO: is ok release surface on destroy?
            mWindowSurface = new WindowSurface(mEglCore, surface, true);
            mWindowSurface.mWidth = output.getWidth();
            mWindowSurface.mHeight = output.getHeight();
        } else {
            SurfaceTexture surfaceTexture = this.output.getSurfaceTexture();
            if (surfaceTexture != null) {
                mWindowSurface = new WindowSurface(mEglCore, surfaceTexture);
                // The texture's buffer size is set to the output size so the frames drawn match
                // the viewport set in makeCurrent.
                surfaceTexture.setDefaultBufferSize(output.getWidth(), output.getHeight());
                mWindowSurface.mWidth = output.getWidth();
                mWindowSurface.mHeight = output.getHeight();
            }
        }
    }

    public void makeCurrent() {
        mWindowSurface.makeCurrent();
        // The viewport covers the whole output in pixels.
        GLES20.glViewport(0, 0, output.getWidth(), output.getHeight());
    }

    /**
     * Destroys the EGL surface, releases the Surface only when the window surface was created to
     * own it, and clears the references, so a second call does nothing.
     */
    public void release() {
        if (mWindowSurface != null) {
            mWindowSurface.releaseEglSurface();
            Surface surface = mWindowSurface.mSurface;
            if (surface != null) {
                if (mWindowSurface.mReleaseSurface) {
                    surface.release();
                }
                mWindowSurface.mSurface = null;
            }
            mWindowSurface = null;
        }
    }

    public boolean swapBuffers() {
        // On failure it logs and returns false instead of throwing.
        boolean swapped = EGL14.eglSwapBuffers(mWindowSurface.mEglCore.mEGLDisplay, mWindowSurface.mEGLSurface);
        if (!swapped) {
            Log.d("EglSurfaceBase", "WARNING: swapBuffers() failed");
        }
        return swapped;
    }
}
