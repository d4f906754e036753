/*
 * Runnable that tells the controls' zoomer that preview has stopped, with a null config. It reads
 * the zoomer under the controls' monitor and does nothing if the zoomer is null.
 */
package io.prover.cameralib;

import io.prover.cameralib.model.CameraZoomer2;

public final class CameraControlsPreviewStoppedRunnable implements Runnable {
    public final CameraControls controls;


    @Override
    public void run() {

        CameraControls controls = this.controls;
        CameraZoomer2 zoomer;
        synchronized(controls) {
            zoomer = controls.zoomer;
        }

        if (zoomer != null) {
            zoomer.onPreviewStateChange(false, null);
        }
    }

    public CameraControlsPreviewStoppedRunnable(CameraControls controls) {
        this.controls = controls;
    }
}
