/*
 * Routes a promise's error notification to the processor's onErrorExecutingCommand. It adds the
 * command that owned the promise and passes the exception through unchanged.
 */
package io.prover.cameralib.model.command;

public final class CommandErrorCallback implements CommandPromise.OnErrorCallback {
    public final CameraCommand command;
    public final CameraCommandProcessor processor;

    public CommandErrorCallback(CameraCommandProcessor cameraCommandProcessor, CameraCommand cameraCommand) {
        this.processor = cameraCommandProcessor;
        this.command = cameraCommand;
    }

    @Override
    public void onErrorExecutingCommand(CommandPromise promise, Exception error) {
        processor.onErrorExecutingCommand(promise, command, error);
    }
}
