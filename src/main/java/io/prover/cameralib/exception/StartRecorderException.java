/*
 * Checked exception that joins the cause's message and a record parameter; a null cause throws
 * NullPointerException.
 */
package io.prover.cameralib.exception;

public class StartRecorderException extends Exception {
    public StartRecorderException(Throwable cause, String recordParam) {
        super(cause.getMessage() + ", " + recordParam, cause);
    }
}
