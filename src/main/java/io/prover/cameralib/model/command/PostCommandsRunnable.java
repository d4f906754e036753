/*
 * Runnable that hands one command to the processor's postCommands when run, so the call can be
 * posted to a handler's thread.
 */
package io.prover.cameralib.model.command;

public final class PostCommandsRunnable implements Runnable {
    public final CameraCommandProcessor processor;
    public final CameraCommand command;

    @Override
    public final void run() {
        this.processor.postCommands(this.command);
    }

    public PostCommandsRunnable(CameraCommandProcessor cameraCommandProcessor, CameraCommand cameraCommand) {
        this.processor = cameraCommandProcessor;
        this.command = cameraCommand;
    }
}
