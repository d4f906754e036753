/*
 * Recovers the command processor after a reported camera error; WorkerCameraErrorListener posts it
 * to the worker handler. It reorders the command queue so the camera gets stopped or closed,
 * restarts processing, and forwards the original error to the controls' error listener on the main
 * thread.
 */
package io.prover.cameralib.model.command;

import io.prover.cameralib.CameraControls;
import io.prover.cameralib.util.CameraError;

import ru.ixrevia.fitnicely.fragment.filming.CameraErrorToast;

public final class CameraErrorRunnable implements Runnable {
    public final CameraCommandProcessor processor;
    public final CameraError error;

    @Override
    public final void run() {
        CameraCommandProcessor processor = this.processor;
        Throwable error = this.error;
        // An idle processor gets a stop-preview command at the front. For a busy processor, the
        // head is removed, a close-camera command is pushed, and the head goes back on top,
        // giving: head, close, rest.
        if (processor.executingCommand == null) {
            processor.commandQueue.offerFirst(new StopPreviewCommand(processor.controls, true));
        } else {
            // close the camera before the next queued command
            CameraCommand command = (CameraCommand) processor.commandQueue.pollFirst();
            processor.commandQueue.offerFirst(new CloseCameraCommand(processor.controls, false));
            processor.commandQueue.offerFirst(command);
        }
        // Processing restarts only after the queue rewrite, so the new stop or close command is
        // seen.
        processor.processCommand();
        CameraControls controls = processor.controls;
        if (controls != null) {
            CameraErrorToast cameraErrorListener = controls.cameraErrorListener;
            if (cameraErrorListener != null) {
                controls.runOnMainThread(() -> cameraErrorListener.onCameraError(error));
            }
        }
    }

    public CameraErrorRunnable(CameraCommandProcessor processor, CameraError error) {
        this.processor = processor;
        this.error = error;
    }
}
