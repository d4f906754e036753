/*
 * Fans the camera's recording-stop event out to every listener in
 * CameraModel.recordingStopListeners.
 */
package ru.ixrevia.fitnicely.fragment.filming;

import io.prover.cameralib.ICameraControls2;
import io.prover.cameralib.model.VideoFile;

public final class RecordingStopForwarder implements ICameraControls2.OnRecordingStopListener {
    private final CameraModel cameraModel;

    public RecordingStopForwarder(CameraModel cameraModel) {
        this.cameraModel = cameraModel;
    }

    @Override
    public final void onVideoRecordStop(VideoFile outputFile, int stopReason) {
        // Listeners are called in the list's iteration order, with the same file and reason; an
        // empty list does nothing.
        for (ICameraControls2.OnRecordingStopListener l : cameraModel.recordingStopListeners) {
            l.onVideoRecordStop(outputFile, stopReason);
        }
    }
}
