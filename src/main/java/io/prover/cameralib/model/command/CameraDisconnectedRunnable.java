/*
 * Recovers the command processor after a camera disconnect. DisconnectRestartListener posts it to
 * the worker handler. It rewrites the head of the command queue, restarts processing, then reports
 * a "Camera disconnected" error to the controls' error listener on the main thread.
 */
package io.prover.cameralib.model.command;

import io.prover.cameralib.CameraControls;

import ru.ixrevia.fitnicely.fragment.filming.CameraErrorToast;

public final class CameraDisconnectedRunnable implements Runnable {
    public final CameraCommandProcessor processor;

    @Override
    public final void run() {
        CameraCommandProcessor processor = this.processor;
        // With no command running, a stop-preview command is put at the front of the queue.
        if (processor.executingCommand == null) {
            processor.commandQueue.offerFirst(new StopPreviewCommand(processor.controls, true));
        } else {
            // close the camera before the next queued command
            CameraCommand command = (CameraCommand) processor.commandQueue.pollFirst();
            processor.commandQueue.offerFirst(new CloseCameraCommand(processor.controls, false));
            // The removed head is pushed back after the close command, so the queue becomes: old
            // head, close camera, then the rest.
            processor.commandQueue.offerFirst(command);
        }
        processor.processCommand();
        // The error report is skipped when the processor has no controls.
        if (processor.controls != null) {
            CameraControls controls = processor.controls;
            Throwable error = new RuntimeException("Camera disconnected");
            CameraErrorToast cameraErrorListener = controls.cameraErrorListener;
            if (cameraErrorListener != null) {
                controls.runOnMainThread(() -> cameraErrorListener.onCameraError(error));
            }
        }
    }

    public CameraDisconnectedRunnable(CameraCommandProcessor processor) {
        this.processor = processor;
    }
}
