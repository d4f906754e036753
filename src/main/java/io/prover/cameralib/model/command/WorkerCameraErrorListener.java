/*
 * Handles a camera error after opening by posting a CameraErrorRunnable to the processor's worker
 * handler. Queue recovery and the error report therefore run on the worker thread, not the thread
 * that reported the error.
 */
package io.prover.cameralib.model.command;

import io.prover.cameralib.camera2.MyCameraDevice;
import io.prover.cameralib.util.CameraError;

public final class WorkerCameraErrorListener implements MyCameraDevice.OnCameraErrorListener {
    public final CameraCommandProcessor processor;

    @Override
    public final void onCameraError(MyCameraDevice cameraDevice, CameraError cameraError) {
        final CameraCommandProcessor processor = this.processor;
        processor.workerHandler.post(new CameraErrorRunnable(processor, cameraError));
    }

    public WorkerCameraErrorListener(CameraCommandProcessor processor) {
        this.processor = processor;
    }
}
