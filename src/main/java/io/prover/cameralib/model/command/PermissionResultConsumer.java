/*
 * Turns the result of a camera permission request into the command's promise outcome. True
 * completes the promise; false fails it with UserRejectedPermissionsException.
 */
package io.prover.cameralib.model.command;

import io.prover.cameralib.exception.UserRejectedPermissionsException;
import io.reactivex.functions.Consumer;

public final class PermissionResultConsumer implements Consumer {
    public final RequestPermissionsCommand command;
    public final CommandPromise promise;

    @Override
    public final void accept(Object result) {
        CommandPromise commandPromise = this.promise;
        // The result is cast to Boolean and unboxed, so a non-Boolean or null result throws
        // instead of settling the promise.
        Boolean granted = (Boolean) result;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("Done request camera permissions: ");
        stringBuilder.append(granted);
        if (granted.booleanValue()) {
            commandPromise.notifyDone();
        } else {
            commandPromise.notifyError(new UserRejectedPermissionsException());
        }
    }

    public PermissionResultConsumer(RequestPermissionsCommand requestPermissionsCommand, CommandPromise commandPromise) {
        this.command = requestPermissionsCommand;
        this.promise = commandPromise;
    }
}
