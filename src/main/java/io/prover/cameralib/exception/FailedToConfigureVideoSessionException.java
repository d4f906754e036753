/*
 * Checked exception used to reject the session start promise when Camera2 cannot configure the
 * session.
 */
package io.prover.cameralib.exception;

public class FailedToConfigureVideoSessionException extends Exception {

}
