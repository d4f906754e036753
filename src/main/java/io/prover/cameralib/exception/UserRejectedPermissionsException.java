/*
 * Checked exception, with no message, for permissions the user declined to grant.
 */
package io.prover.cameralib.exception;

public class UserRejectedPermissionsException extends Exception {

}
