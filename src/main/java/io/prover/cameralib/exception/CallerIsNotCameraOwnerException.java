/*
 * Checked exception with a fixed message for a call made by an object that no longer owns the
 * camera.
 */
package io.prover.cameralib.exception;

public class CallerIsNotCameraOwnerException extends Exception {
    public CallerIsNotCameraOwnerException() {
        super("Caller is not currently camera owner. Possibly some other object became camera owner.");
    }
}
