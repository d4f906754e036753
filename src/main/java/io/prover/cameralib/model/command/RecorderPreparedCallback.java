package io.prover.cameralib.model.command;

import io.prover.cameralib.CameraControls;
import io.prover.cameralib.model.VideoRecorderHolder;

/**
 * Holds the controls for a recorder-prepared event; the listener interface has no methods.
 */
public final class RecorderPreparedCallback implements VideoRecorderHolder.RecorderPreparedListener {
    public final CameraControls controls;

    public RecorderPreparedCallback(CameraControls cameraControls) {
        this.controls = cameraControls;
    }
}
