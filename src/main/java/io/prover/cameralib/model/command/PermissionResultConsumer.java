package io.prover.cameralib.model.command;

import io.prover.cameralib.exception.UserRejectedPermissionsException;
import io.reactivex.functions.Consumer;

/**
 * Ends the permission request's promise: true means done, false fails it with
 * UserRejectedPermissionsException.
 */
public final class PermissionResultConsumer implements Consumer {
    public final RequestPermissionsCommand command;
    public final CommandPromise promise;

    @Override
    public final void accept(Object obj) {
        CommandPromise commandPromise = this.promise;
        // Expects a non-null Boolean; another type throws ClassCastException and null throws on
        // unboxing.
        Boolean bool = (Boolean) obj;
        String str = "Done request camera permissions: ";
        // The built message is never used.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(str);
        stringBuilder.append(bool);
        if (bool.booleanValue()) {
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
