package io.prover.cameralib.gl.lib;

import android.opengl.GLES20;
import android.opengl.GLES30;

/**
 * A pbuffer surface, made only once a size is known (GLES 3).
 */
public class OffscreenSurface extends EglSurfaceBase {
    public OffscreenSurface(EglCore eglCore) {
        super(eglCore);
    }

    public void resize(int width, int height) {
        // The old pbuffer goes first, since createOffscreenSurface throws while one exists.
        releaseEglSurface();
        createOffscreenSurface(width, height);
    }

    /**
     * Copies this surface, scaled, into the target and leaves the target current for drawing.
     */
    public void blitToSurface(WindowSurface target) {
        // The target is current for drawing and this surface for reading; the blit copies from the
        // read surface to the draw surface.
        mEglCore.makeCurrent(target.mEGLSurface, mEGLSurface);
        GLES30.glBlitFramebuffer(0, 0, mWidth, mHeight, 0, 0, target.mWidth, target.mHeight,
                GLES20.GL_COLOR_BUFFER_BIT, GLES20.GL_LINEAR);
    }
}
