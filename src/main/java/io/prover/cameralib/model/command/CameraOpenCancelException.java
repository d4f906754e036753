package io.prover.cameralib.model.command;

import io.prover.cameralib.util.CameraError;

/**
 * A camera open that was called off before the device came up; OpenCameraCommand retries it.
 */
public class CameraOpenCancelException extends CameraError {
    /**
     * The error code is handed to CameraError unchanged.
     */
    public CameraOpenCancelException(int error) {
        super(error);
    }
}
