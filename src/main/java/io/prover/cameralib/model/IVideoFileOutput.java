/*
 * Adds file recording to a video output. Callers can start or cancel it, read its state and
 * estimate, and get its file. A callback can also be attached to fire at a set duration.
 */
package io.prover.cameralib.model;

import io.prover.cameralib.exception.StartRecorderException;
import io.prover.cameralib.gl.IOnGotFrameCallback;

import java.io.File;

public interface IVideoFileOutput extends IVideoOutput {
    boolean start() throws StartRecorderException;

    void cancel();

    int getState();

    RecordingEstimate getRecordingEstimate();

    File getOutputFile();

    IVideoRecorderReleasedCallback getReleasedCallback();

    void setCallbackWhenGotDuration(long duration, IOnGotFrameCallback callback);

    VideoFile getVideoFile();
}
