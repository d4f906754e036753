/*
 * Receives the TimeInfo of one frame; CameraControls holds one as firstRecordedFrameCallback.
 */
package io.prover.cameralib;

import io.prover.cameralib.model.TimeInfo;

public interface GotFrameCallback {
    void onGotFrame(TimeInfo videoTime);
}
