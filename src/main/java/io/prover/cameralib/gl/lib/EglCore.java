/*
 * Sets up EGL on the default display and creates one rendering context. It prefers GLES 3 when
 * asked and falls back to GLES 2 otherwise or on failure; the context can optionally be shared
 * with another one and can use a recordable config. The chosen config is used for every window or
 * pbuffer surface it creates, and makeCurrent binds those surfaces to its context. release tears
 * down the context and display and resets the fields, after which the object holds no display.
 */
package io.prover.cameralib.gl.lib;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;

/**
 * The EGL display and rendering context of one render thread; it must be made, used and released
 * on that thread.
 */
public final class EglCore {
    /**
     * The surfaces must be usable as MediaRecorder/MediaCodec inputs.
     */
    public static final int FLAG_RECORDABLE = 0x01;
    /**
     * Asks for a GLES 3 context, falling back to GLES 2.
     */
    public static final int FLAG_TRY_GLES3 = 0x02;

    // EGLExt.EGL_RECORDABLE_ANDROID and EGL_OPENGL_ES3_BIT_KHR, missing from EGL14 on older APIs
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;
    private static final int EGL_OPENGL_ES3_BIT_KHR = 0x40;

    /**
     * release resets the fields to these values, and it skips teardown when the display already
     * holds the no-display value.
     */
    public EGLDisplay mEGLDisplay = EGL14.EGL_NO_DISPLAY;
    public EGLContext mEGLContext = EGL14.EGL_NO_CONTEXT;
    public EGLConfig mEGLConfig;
    /**
     * 3 or 2: the GLES version of the context obtained.
     */
    public int mGlVersion;

    public EglCore(EGLContext sharedContext, int flags) {
        // Null means no sharing; EGL expects the no-context constant instead.
        if (sharedContext == null) {
            sharedContext = EGL14.EGL_NO_CONTEXT;
        }
        mEGLDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        // Receives the EGL major version at index 0 and the minor version at index 1.
        int[] version = new int[2];
        if (mEGLDisplay == null || mEGLDisplay == EGL14.EGL_NO_DISPLAY
                || !EGL14.eglInitialize(mEGLDisplay, version, 0, version, 1)) {
            throw new RuntimeException("unable to initialize EGL14");
        }
        if ((flags & FLAG_TRY_GLES3) != 0) {
            createContext(sharedContext, flags, 3);
        }
        // A null config means the GLES 3 attempt was skipped or failed, so GLES 2 is tried.
        if (mEGLConfig == null) {
            createContext(sharedContext, flags, 2);
        }
        if (mEGLConfig == null) {
            throw new RuntimeException("unable to create an EGL context");
        }
    }

    private void createContext(EGLContext sharedContext, int flags, int glVersion) {
        // Asks for 8 bits per RGBA channel. Without FLAG_RECORDABLE the recordable slot holds
        // EGL_NONE, which ends the list there, so the 1 after it is ignored.
        int[] attributes = {
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, glVersion == 3 ? EGL_OPENGL_ES3_BIT_KHR : EGL14.EGL_OPENGL_ES2_BIT,
                (flags & FLAG_RECORDABLE) != 0 ? EGL_RECORDABLE_ANDROID : EGL14.EGL_NONE, 1,
                EGL14.EGL_NONE
        };
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        // Only the first matching config is taken. When nothing matches, the fields stay unset and
        // the caller tries the next version.
        if (!EGL14.eglChooseConfig(mEGLDisplay, attributes, 0, configs, 0, 1, count, 0) || count[0] < 1) {
            return;
        }
        int[] contextAttributes = {EGL14.EGL_CONTEXT_CLIENT_VERSION, glVersion, EGL14.EGL_NONE};
        EGLContext context = EGL14.eglCreateContext(mEGLDisplay, configs[0], sharedContext, contextAttributes, 0);
        // The fields are set only when the context was created without error, so a failed attempt
        // leaves mEGLConfig null for the constructor's check.
        if (context != null && context != EGL14.EGL_NO_CONTEXT && EGL14.eglGetError() == EGL14.EGL_SUCCESS) {
            mEGLConfig = configs[0];
            mEGLContext = context;
            mGlVersion = glVersion;
        }
    }

    /**
     * Makes the context current on this thread with no surface, or with the one given for both
     * drawing and reading.
     */
    public void makeCurrent(EGLSurface surface) {
        makeCurrent(surface, surface);
    }

    public void makeCurrent(EGLSurface drawSurface, EGLSurface readSurface) {
        if (!EGL14.eglMakeCurrent(mEGLDisplay, drawSurface, readSurface, mEGLContext)) {
            throw new RuntimeException("eglMakeCurrent failed: 0x" + Integer.toHexString(EGL14.eglGetError()));
        }
    }

    /**
     * surface is a Surface or a SurfaceTexture.
     */
    public EGLSurface createWindowSurface(Object surface) {
        // Uses the context's config, so the surface matches its color depth and GLES type; the
        // attribute list is empty.
        EGLSurface eglSurface = EGL14.eglCreateWindowSurface(mEGLDisplay, mEGLConfig, surface, new int[]{EGL14.EGL_NONE}, 0);
        if (eglSurface == null || eglSurface == EGL14.EGL_NO_SURFACE) {
            throw new RuntimeException("unable to create a window surface: 0x" + Integer.toHexString(EGL14.eglGetError()));
        }
        return eglSurface;
    }

    public EGLSurface createOffscreenSurface(int width, int height) {
        int[] attributes = {EGL14.EGL_WIDTH, width, EGL14.EGL_HEIGHT, height, EGL14.EGL_NONE};
        EGLSurface eglSurface = EGL14.eglCreatePbufferSurface(mEGLDisplay, mEGLConfig, attributes, 0);
        if (eglSurface == null || eglSurface == EGL14.EGL_NO_SURFACE) {
            throw new RuntimeException("unable to create a pbuffer surface: 0x" + Integer.toHexString(EGL14.eglGetError()));
        }
        return eglSurface;
    }

    public void releaseSurface(EGLSurface eglSurface) {
        EGL14.eglDestroySurface(mEGLDisplay, eglSurface);
    }

    /**
     * Must be the last call on this object.
     */
    public void release() {
        if (mEGLDisplay != EGL14.EGL_NO_DISPLAY) {
            // Unbinds the context before destroying it, then releases this thread's EGL state and
            // terminates the display.
            EGL14.eglMakeCurrent(mEGLDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroyContext(mEGLDisplay, mEGLContext);
            EGL14.eglReleaseThread();
            EGL14.eglTerminate(mEGLDisplay);
        }
        mEGLDisplay = EGL14.EGL_NO_DISPLAY;
        mEGLContext = EGL14.EGL_NO_CONTEXT;
        mEGLConfig = null;
    }
}
