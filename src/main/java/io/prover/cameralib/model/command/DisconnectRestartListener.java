/*
 * Handles a disconnect of an opened camera by posting a CameraDisconnectedRunnable to the
 * processor's worker handler. Queue recovery therefore runs on the worker thread, not the thread
 * that reported the disconnect.
 */
package io.prover.cameralib.model.command;

import io.prover.cameralib.camera2.MyCameraDevice;

public final class DisconnectRestartListener implements MyCameraDevice.OnCameraDisconnectedListener {
    public final CameraCommandProcessor processor;

    @Override
    public final void onCameraDisconnected(MyCameraDevice cameraDevice) {
        final CameraCommandProcessor processor = this.processor;
        processor.workerHandler.post(new CameraDisconnectedRunnable(processor));
    }

    public DisconnectRestartListener(CameraCommandProcessor processor) {
        this.processor = processor;
    }
}
