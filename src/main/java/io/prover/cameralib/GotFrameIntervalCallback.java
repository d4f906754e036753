package io.prover.cameralib;

import io.prover.cameralib.model.TimeInfo;

/**
 * Gives the first and the last frame time of a recording.
 */
public interface GotFrameIntervalCallback {
    void onGotFrame(TimeInfo first, TimeInfo last);
}
