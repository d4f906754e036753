/*
 * Completes a command's promise once a camera device reports that it has closed. The device passed
 * to the callback is not compared with the stored one, so any close reported to this listener
 * finishes the promise.
 */
package io.prover.cameralib.model.command;

import io.prover.cameralib.camera2.MyCameraDevice;

public final class CameraClosedNotifier implements MyCameraDevice.OnCameraClosedListener {
    public final CommandPromise promise;
    public final MyCameraDevice device;

    @Override
    public final void onCameraClosed(MyCameraDevice cameraDevice) {
        final MyCameraDevice device = this.device;
        final CommandPromise promise = this.promise;
        String cameraId = device.camera2Config.cameraId;
        promise.notifyDone();
    }

    public CameraClosedNotifier(MyCameraDevice myCameraDevice, CommandPromise commandPromise) {
        this.device = myCameraDevice;
        this.promise = commandPromise;
    }
}
