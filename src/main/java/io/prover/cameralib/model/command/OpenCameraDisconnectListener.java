/*
 * While a camera is being opened, a disconnect fails the open command's promise with a "Camera
 * disconnected" error. Unlike errors during opening, a disconnect is not retried.
 */
package io.prover.cameralib.model.command;

import io.prover.cameralib.camera2.MyCameraDevice;

public final class OpenCameraDisconnectListener implements MyCameraDevice.OnCameraDisconnectedListener {
    public final OpenCameraCommand command;

    @Override
    public final void onCameraDisconnected(MyCameraDevice cameraDevice) {
        this.command.promise.notifyError(new RuntimeException("Camera disconnected"));
    }

    public OpenCameraDisconnectListener(OpenCameraCommand openCameraCommand) {
        this.command = openCameraCommand;
    }
}
