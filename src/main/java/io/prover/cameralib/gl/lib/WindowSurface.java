package io.prover.cameralib.gl.lib;

import android.graphics.SurfaceTexture;
import android.view.Surface;

/**
 * An EGL surface drawing into a Surface or a SurfaceTexture.
 */
public class WindowSurface extends EglSurfaceBase {
    /**
     * Null when made from a SurfaceTexture.
     */
    public Surface mSurface;
    /**
     * The owner releases mSurface along with the EGL surface.
     */
    public boolean mReleaseSurface;

    public WindowSurface(EglCore eglCore, Surface surface, boolean releaseSurface) {
        super(eglCore);
        // If the EGL surface can't be made, this throws before the fields are set.
        createWindowSurface(surface);
        mSurface = surface;
        mReleaseSurface = releaseSurface;
    }

    public WindowSurface(EglCore eglCore, SurfaceTexture surfaceTexture) {
        super(eglCore);
        // mSurface stays null and mReleaseSurface stays false.
        createWindowSurface(surfaceTexture);
    }
}
