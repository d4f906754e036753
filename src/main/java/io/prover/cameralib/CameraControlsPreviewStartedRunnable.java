/*
 * Runnable that tells the controls' zoomer that preview has started and passes it the camera
 * config. It reads the zoomer while holding the controls' monitor and does nothing when the zoomer
 * is null.
 */
package io.prover.cameralib;

import io.prover.cameralib.camera2.Camera2Config;
import io.prover.cameralib.camera2.Size;
import io.prover.cameralib.model.CameraZoomer2;

public final class CameraControlsPreviewStartedRunnable implements Runnable {
    public final CameraControls controls;
    public final Camera2Config config;
    public final Size size;


    @Override
    public void run() {

        CameraControls controls = this.controls;
        CameraZoomer2 zoomer;
        synchronized(controls) {
            zoomer = controls.zoomer;
        }

        if (zoomer != null) {
            zoomer.onPreviewStateChange(true, this.config);
        }
    }

    public CameraControlsPreviewStartedRunnable(CameraControls controls, Camera2Config config, Size size) {
        this.controls = controls;
        this.config = config;
        this.size = size;
    }
}
