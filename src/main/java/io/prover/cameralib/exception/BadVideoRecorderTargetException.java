/*
 * Checked exception for a recorder output that is not ready; its message includes the output's
 * state at construction.
 */
package io.prover.cameralib.exception;

import io.prover.cameralib.model.IVideoFileOutput;

public class BadVideoRecorderTargetException extends Exception {
    public BadVideoRecorderTargetException(IVideoFileOutput targetOutput) {
        super("Target is not ready. state = " + targetOutput.getState());
    }
}
