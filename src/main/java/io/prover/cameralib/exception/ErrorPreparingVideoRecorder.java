/*
 * Checked exception signalling that the video recorder could not be prepared for a session config.
 */
package io.prover.cameralib.exception;

import io.prover.cameralib.model.CameraSessionConfig;

public class ErrorPreparingVideoRecorder extends Exception {
    public ErrorPreparingVideoRecorder(CameraSessionConfig config) {
    }
}
