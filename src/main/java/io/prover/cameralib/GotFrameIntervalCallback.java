package io.prover.cameralib;

import io.prover.cameralib.model.TimeInfo;

/**
 * Gives a frame time together with the original time it was derived from.
 */
public interface GotFrameIntervalCallback {
    void onGotFrame(TimeInfo videoTime, TimeInfo orig);
}
