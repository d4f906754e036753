/*
 * Handles camera errors during opening by retrying. Each error schedules a ReopenCameraRunnable on
 * the worker handler 500 ms later until the retry budget is spent, after which the open promise
 * fails with that error.
 */
package io.prover.cameralib.model.command;

import io.prover.cameralib.camera2.MyCameraDevice;
import io.prover.cameralib.util.CameraError;

public final class OpenCameraErrorListener implements MyCameraDevice.OnCameraErrorListener {
    public final OpenCameraCommand command;
    public final CameraCommandProcessor processor;

    @Override
    public final void onCameraError(MyCameraDevice cameraDevice, CameraError cameraError) {
        final OpenCameraCommand openCameraCommand = this.command;
        CameraCommandProcessor cameraCommandProcessor = this.processor;
        // Once the command is cancelled, an error is ignored entirely: no retry and no failure.
        if (!openCameraCommand.cancelled) {
            // give up after three retries
            if (openCameraCommand.retryCount >= 3) {
                openCameraCommand.promise.notifyError(cameraError);
            } else {
                // Starting from 0, errors at counts 0, 1 and 2 each schedule a reopen, so the
                // fourth error fails the promise.
                openCameraCommand.retryCount++;
                cameraCommandProcessor.workerHandler.postDelayed(new ReopenCameraRunnable(openCameraCommand), 500);
            }
        }
    }

    public OpenCameraErrorListener(OpenCameraCommand openCameraCommand, CameraCommandProcessor cameraCommandProcessor) {
        this.command = openCameraCommand;
        this.processor = cameraCommandProcessor;
    }
}
