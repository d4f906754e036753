package ru.ixrevia.fitnicely.fragment.filming;

import io.prover.cameralib.CameraControls;
import io.prover.cameralib.model.MediaRecorderVideoOutput;
import io.prover.cameralib.model.command.CameraCommandProcessor;

/**
 * Stops recording and decides by the length of what was captured whether the file is kept or
 * discarded.
 */
public final class StopRecordingRunnable implements Runnable {
    private final FilmingModel model;
    public StopRecordingRunnable(FilmingModel model) {
        this.model = model;
    }

    @Override
    public final void run() {
        CameraModel cameraModel = model.cameraModel;
        CameraControls cc = cameraModel.cameraControls;
        CameraCommandProcessor cp = cc.commandProcessor;
        long builtFileDuration = 0;
        if (cp != null) {
            MediaRecorderVideoOutput mrvo = cp.videoRecorderHolder.output;
            if (mrvo != null && (mrvo.state == MediaRecorderVideoOutput.STATE_RECORDING
                    || mrvo.state == MediaRecorderVideoOutput.STATE_STOPPING
                    || mrvo.state == MediaRecorderVideoOutput.STATE_STOPPED)) {
                // Duration in ms from frame timestamps in ns; e.g. 5,000,000,000 ns apart gives
                // 5000 ms. Any other state leaves it 0, so the short branch is taken.
                builtFileDuration = (mrvo.lastTimestampNs - mrvo.firstTimestampNs) / 1_000_000L;
            }
        }

        // Recordings shorter than two seconds are stopped with reason 4, which discards the file
        if (builtFileDuration < 2000) {
            cc.stopVideoRecording(null, true, 4, true);
        } else {
            cc.stopVideoRecording(null, false, 0, false);
        }
    }
}
