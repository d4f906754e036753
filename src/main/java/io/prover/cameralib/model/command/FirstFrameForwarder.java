/*
 * Forwards the first recorded frame's timing to the controls' firstRecordedFrameCallback on the
 * main thread. The callback is read when the frame arrives, and the event is dropped when it is
 * null.
 */
package io.prover.cameralib.model.command;

import io.prover.cameralib.CameraControls;
import io.prover.cameralib.GotFrameCallback;
import io.prover.cameralib.model.TimeInfo;

public final class FirstFrameForwarder implements GotFrameCallback {
    public final CameraControls controls;

    @Override
    public final void onGotFrame(TimeInfo timeInfo) {
        CameraControls cameraControls = this.controls;
        GotFrameCallback gotFrameCallback = cameraControls.firstRecordedFrameCallback;
        if (gotFrameCallback != null) {
          cameraControls.runOnMainThread(() -> gotFrameCallback.onGotFrame(timeInfo));
        }
    }

    public FirstFrameForwarder(CameraControls cameraControls) {
        this.controls = cameraControls;
    }
}
