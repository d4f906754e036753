/*
 * Runnable that reports the renderer's first recorded frame time to its first-frame callback,
 * reading both fields when it runs rather than when it is constructed.
 */
package io.prover.cameralib.gl;

public final class CameraRendererBaseFirstFrameRunnable implements Runnable { 

    @Override
    public final void run() {
        final CameraRendererBase renderer = this.base;
        renderer.firstRecorderFrameCallback.onGotFrame(renderer.firstRecordedFrameTime);
    }

    public final CameraRendererBase base;

    public CameraRendererBaseFirstFrameRunnable(CameraRendererBase base) {
        this.base = base;
    }
}
