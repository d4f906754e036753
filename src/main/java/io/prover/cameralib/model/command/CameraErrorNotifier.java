/*
 * Fails a command's promise with the camera error a device reports. The failure is posted onto the
 * promise's response handler instead of being called on the reporting thread.
 */
package io.prover.cameralib.model.command;

import io.prover.cameralib.camera2.MyCameraDevice;
import io.prover.cameralib.util.CameraError;

public final class CameraErrorNotifier implements MyCameraDevice.OnCameraErrorListener {
    public final CommandPromise promise;

    @Override
    public final void onCameraError(MyCameraDevice cameraDevice, CameraError cameraError) {
        // CameraError is an Exception, so it is used directly as the failure cause.
        final Exception error = cameraError;
        final CommandPromise promise = this.promise;
        promise.responseHandler.post(() -> promise.notifyError(error));
    }

    public CameraErrorNotifier(CommandPromise commandPromise) {
        this.promise = commandPromise;
    }
}
