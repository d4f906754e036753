/*
 * Runnable form of a promise's done notification. When run, it casts the callback to
 * CommandDoneCallback and calls the processor's onCommandDone with that callback's command, the
 * same call onDone makes.
 */
package io.prover.cameralib.model.command;

public final class NotifyDoneRunnable implements Runnable {
    public final CommandPromise.OnDoneCallback callback;
    public final CommandPromise promise;

    @Override
    public final void run() {
        CommandDoneCallback doneCallback = (CommandDoneCallback) this.callback;
        doneCallback.processor.onCommandDone(this.promise, doneCallback.command);
    }

    public NotifyDoneRunnable(CommandPromise commandPromise, CommandPromise.OnDoneCallback onDoneCallback) {
        this.promise = commandPromise;
        this.callback = onDoneCallback;
    }
}
