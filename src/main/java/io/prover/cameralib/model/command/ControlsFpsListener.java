package io.prover.cameralib.model.command;

import io.prover.cameralib.CameraControls;
import io.prover.cameralib.ICameraControls2;

/**
 * Holds the controls for an FPS listener; the controls have no use for the rate.
 */
public final class ControlsFpsListener implements ICameraControls2.FpsListener {
    public final CameraControls controls;

    public ControlsFpsListener(CameraControls controls) {
        this.controls = controls;
    }

    @Override
    public void onFpsUpdate(float fps) {
    }
}
