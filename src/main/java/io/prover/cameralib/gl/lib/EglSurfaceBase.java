/*
 * Wraps a single EGL surface created through a shared EglCore. Each object holds at most one
 * surface at a time, so a new surface can be made only after releaseEglSurface resets the old one.
 */
package io.prover.cameralib.gl.lib;

import android.opengl.EGL14;
import android.opengl.EGLSurface;

/**
 * One EGL surface of an EglCore; -1 sizes mean no surface.
 */
public class EglSurfaceBase {
    public EglCore mEglCore;
    public EGLSurface mEGLSurface = EGL14.EGL_NO_SURFACE;
    public int mWidth = -1;
    public int mHeight = -1;

    protected EglSurfaceBase(EglCore eglCore) {
        mEglCore = eglCore;
    }

    public void createWindowSurface(Object surface) {
        // A second surface needs a release first; otherwise this throws.
        if (mEGLSurface != EGL14.EGL_NO_SURFACE) {
            throw new IllegalStateException("surface already created");
        }
        mEGLSurface = mEglCore.createWindowSurface(surface);
    }

    public void createOffscreenSurface(int width, int height) {
        if (mEGLSurface != EGL14.EGL_NO_SURFACE) {
            throw new IllegalStateException("surface already created");
        }
        mEGLSurface = mEglCore.createOffscreenSurface(width, height);
        mWidth = width;
        mHeight = height;
    }

    public void makeCurrent() {
        // Binds this surface for both drawing and reading.
        mEglCore.makeCurrent(mEGLSurface);
    }

    /**
     * Does nothing when no surface was made.
     */
    public void releaseEglSurface() {
        if (mEGLSurface != EGL14.EGL_NO_SURFACE) {
            mEglCore.releaseSurface(mEGLSurface);
        }
        mEGLSurface = EGL14.EGL_NO_SURFACE;
        // The sizes go back to -1, so a later offscreen create sets them anew.
        mWidth = mHeight = -1;
    }
}
