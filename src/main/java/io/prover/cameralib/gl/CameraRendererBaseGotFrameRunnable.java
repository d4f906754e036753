/*
 * Runnable that passes a frame's TimeInfo to a GotFrameIntervalCallback together with the
 * renderer's first recorded frame time. The callback and the TimeInfo are fixed at construction,
 * but firstRecordedFrameTime is read when the runnable executes, so it reflects any change made
 * between posting and running.
 */
package io.prover.cameralib.gl;

import io.prover.cameralib.GotFrameIntervalCallback;
import io.prover.cameralib.model.TimeInfo;

public final class CameraRendererBaseGotFrameRunnable implements Runnable { 

    @Override
    public final void run() {
        final CameraRendererBase renderer = this.base;
        final GotFrameIntervalCallback gotFrameCallback = this.callback;
        final TimeInfo timeInfo = this.info;

        gotFrameCallback.onGotFrame(renderer.firstRecordedFrameTime, timeInfo);
    }

    public final CameraRendererBase base;
    public final GotFrameIntervalCallback callback;
    public final TimeInfo info;

    public CameraRendererBaseGotFrameRunnable(CameraRendererBase base, GotFrameIntervalCallback callback, TimeInfo info) {
        this.base = base;
        this.callback = callback;
        this.info = info;
    }
}
