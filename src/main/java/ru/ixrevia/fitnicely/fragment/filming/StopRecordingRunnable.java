/*
 * Stops the current recording. It measures how long the recorder has run, from the output's first
 * and last frame timestamps in nanoseconds. Recordings under two seconds are stopped with reason
 * 4; all others are stopped normally with reason 0.
 */
package ru.ixrevia.fitnicely.fragment.filming;

import io.prover.cameralib.CameraControls;
import io.prover.cameralib.model.MediaRecorderVideoOutput;
import io.prover.cameralib.model.command.CameraCommandProcessor;

public final class StopRecordingRunnable implements Runnable {
    private final FilmingModel model;
    public StopRecordingRunnable(FilmingModel model) {
        this.model = model;
    }

    @Override
    public final void run() {
        CameraModel cameraModel = model.cameraModel;
        CameraControls controls = cameraModel.cameraControls;
        CameraCommandProcessor commandProcessor = controls.commandProcessor;
        // Stays 0 when there is no command processor, no output, or an output in another state, so
        // those cases take the short-recording path.
        long builtFileDuration = 0;
        if (commandProcessor != null) {
            MediaRecorderVideoOutput output = commandProcessor.videoRecorderHolder.output;
            if (output != null && (output.state == MediaRecorderVideoOutput.STATE_RECORDING
                    || output.state == MediaRecorderVideoOutput.STATE_STOPPING
                    || output.state == MediaRecorderVideoOutput.STATE_STOPPED)) {
                // Converts nanoseconds to milliseconds. For example, first 1_000_000_000 and last
                // 3_500_000_000 give 2500 ms.
                builtFileDuration = (output.lastTimestampNs - output.firstTimestampNs) / 1_000_000L;
            }
        }

        // Recordings shorter than two seconds are stopped with reason 4, which discards the file
        if (builtFileDuration < 2000) {
            // ProcessRecordedVideoListener deletes a file stopped with reason 4 instead of
            // processing it.
            controls.stopVideoRecording(null, true, 4, true);
        } else {
            controls.stopVideoRecording(null, false, 0, false);
        }
    }
}
