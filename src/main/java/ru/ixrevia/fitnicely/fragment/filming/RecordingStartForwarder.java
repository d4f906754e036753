/*
 * Forwards the camera's recording-start event to the single listener held in
 * CameraModel.recordingStartListener, when it is set.
 */
package ru.ixrevia.fitnicely.fragment.filming;

import io.prover.cameralib.ICameraControls2;
import io.prover.cameralib.model.CameraSessionConfig;

import java.io.File;

public final class RecordingStartForwarder implements ICameraControls2.OnRecordingStartListener {
    private final CameraModel cameraModel;

    public RecordingStartForwarder(CameraModel cameraModel) {
        this.cameraModel = cameraModel;
    }

    @Override
    public final void onVideoRecordingStart(CameraSessionConfig config, File dest) {
        ICameraControls2.OnRecordingStartListener listener = cameraModel.recordingStartListener;
        // The listener is read once into a local, so the null check and the call use the same
        // object.
        if (listener != null) {
            listener.onVideoRecordingStart(config, dest);
        }
    }
}
