/*
 * Routes a promise's done notification to the processor's onCommandDone. It adds the command that
 * owned the promise, so the processor knows which command finished.
 */
package io.prover.cameralib.model.command;

public final class CommandDoneCallback implements CommandPromise.OnDoneCallback {
    public final CameraCommand command;
    public final CameraCommandProcessor processor;

    public CommandDoneCallback(CameraCommandProcessor cameraCommandProcessor, CameraCommand cameraCommand) {
        this.processor = cameraCommandProcessor;
        this.command = cameraCommand;
    }

    @Override
    public void onDone(CommandPromise promise) {
        processor.onCommandDone(promise, command);
    }
}
