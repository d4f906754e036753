/*
 * Checked exception whose message carries a numeric camera error code, e.g. 5 becomes "Camera
 * error: 5".
 */
package io.prover.cameralib.util;

public class CameraError extends Exception {
    public CameraError(int error) {
        super("Camera error: " + error);
    }
}
