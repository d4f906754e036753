/*
 * Runnable form of a promise's error notification. When run, it casts the callback to
 * CommandErrorCallback and passes the stored exception, with that callback's command, to the
 * processor's onErrorExecutingCommand.
 */
package io.prover.cameralib.model.command;

public final class NotifyErrorRunnable implements Runnable {
    public final CommandPromise.OnErrorCallback callback;
    public final Exception exception;
    public final CommandPromise promise;

    @Override
    public final void run() {
        CommandErrorCallback errorCallback = (CommandErrorCallback) this.callback;
        errorCallback.processor.onErrorExecutingCommand(this.promise, errorCallback.command, this.exception);
    }

    public NotifyErrorRunnable(CommandPromise commandPromise, CommandPromise.OnErrorCallback onErrorCallback, Exception exc) {
        this.promise = commandPromise;
        this.callback = onErrorCallback;
        this.exception = exc;
    }
}
