/*
 * Forwards the first and last frame timings of a recording to the controls'
 * lastRecordedFrameCallback on the main thread. Nothing is sent when that callback is null.
 */
package io.prover.cameralib.model.command;

import io.prover.cameralib.CameraControls;
import io.prover.cameralib.GotFrameIntervalCallback;
import io.prover.cameralib.model.TimeInfo;

public final class LastFrameForwarder implements GotFrameIntervalCallback {
    public final CameraControls controls;

    @Override
    public final void onGotFrame(TimeInfo first, TimeInfo last) {
        CameraControls cameraControls = this.controls;
        // The callback is held in a local, so the posted lambda uses the value read here even if
        // the field changes before the main thread runs it.
        GotFrameIntervalCallback gotFrameIntervalCallback = cameraControls.lastRecordedFrameCallback;
        if (gotFrameIntervalCallback != null) {
          cameraControls.runOnMainThread(() -> gotFrameIntervalCallback.onGotFrame(first, last));
        }
    }

    public LastFrameForwarder(CameraControls cameraControls) {
        this.controls = cameraControls;
    }
}
