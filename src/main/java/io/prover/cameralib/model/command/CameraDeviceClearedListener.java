/*
 * Clears the processor's current camera device when that device reports it has closed, so the
 * processor stops holding a closed camera.
 */
package io.prover.cameralib.model.command;

import io.prover.cameralib.camera2.MyCameraDevice;

public final class CameraDeviceClearedListener implements MyCameraDevice.OnCameraClosedListener {
    public final CameraCommandProcessor processor;

    @Override
    public final void onCameraClosed(MyCameraDevice cameraDevice) {
        CameraCommandProcessor cameraCommandProcessor = this.processor;
        // The identity check means a close from an older, already replaced device leaves the newer
        // device in place.
        if (cameraCommandProcessor.cameraDevice == cameraDevice) {
            cameraCommandProcessor.cameraDevice = null;
        }
    }

    public CameraDeviceClearedListener(CameraCommandProcessor cameraCommandProcessor) {
        this.processor = cameraCommandProcessor;
    }
}
