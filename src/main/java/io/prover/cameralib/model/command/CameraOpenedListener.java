package io.prover.cameralib.model.command;

import io.prover.cameralib.camera2.MyCameraDevice;

/**
 * Holds the open command and processor for the device's open event; no body is shown.
 */
public final class CameraOpenedListener implements MyCameraDevice.OnCameraOpenListener {
    public final OpenCameraCommand command;
    public final CameraCommandProcessor processor;

    public CameraOpenedListener(OpenCameraCommand openCameraCommand, CameraCommandProcessor cameraCommandProcessor) {
        this.command = openCameraCommand;
        this.processor = cameraCommandProcessor;
    }
}
