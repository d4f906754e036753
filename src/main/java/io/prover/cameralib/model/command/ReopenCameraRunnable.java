/*
 * Retries opening the camera for an open command. It reuses the device's own state callback and
 * background handler, so the retry reports through the same listeners as the first attempt. Any
 * exception thrown by openCamera fails the open promise.
 */
package io.prover.cameralib.model.command;

import io.prover.cameralib.camera2.MyCameraDevice;

public final class ReopenCameraRunnable implements Runnable {
    public final OpenCameraCommand command;

    @Override
    public final void run() {
        OpenCameraCommand command = this.command;
        // A command cancelled during the delay is not reopened, as its errors are not retried.
        if (command.cancelled)
            return;
        try {
            MyCameraDevice cameraDevice = command.cameraDevice;
            cameraDevice.manager.openCamera(cameraDevice.camera2Config.cameraId, cameraDevice.mStateCallback,
                    cameraDevice.mBackgroundHandler);
        } catch (Exception e) {
            command.promise.notifyError(e);
        }
    }

    public ReopenCameraRunnable(OpenCameraCommand command) {
        this.command = command;
    }
}
