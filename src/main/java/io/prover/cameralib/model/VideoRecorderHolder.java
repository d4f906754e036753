/*
 * Builds file-backed recorder outputs for a camera session and keeps the one in use. Each new
 * output is prepared with the shared capabilities helper. A ready output is kept and returned,
 * while one that fails to prepare is released and null is returned. recreateForSession finishes an
 * output, deletes its files and prepares a replacement at the session's video size, passing the
 * old output along.
 */
package io.prover.cameralib.model;

import io.prover.cameralib.CameraInfo;
import io.prover.cameralib.camera2.CameraConfigs;
import io.prover.cameralib.camera2.Size;
import io.prover.cameralib.model.command.RecorderPreparationErrorListener;
import io.prover.cameralib.model.command.RecorderPreparedCallback;

import java.io.File;
import java.util.Objects;

public class VideoRecorderHolder {

    public interface ErrorPreparingVideoRecorderListener {

    }

    public interface RecorderPreparedListener {

    }

    public final ErrorPreparingVideoRecorderListener errorListener;
    /**
     * Taken once at construction from the shared CameraConfigs instance.
     */
    public final VideoCapabilitiesHelper videoCapabilitiesHelper = CameraConfigs.INSTANCE.helper;
    public volatile RecorderPreparedListener listener;
    public MediaRecorderVideoOutput output;

    public VideoRecorderHolder(ErrorPreparingVideoRecorderListener errorListener) {
        this.errorListener = errorListener;
    }

    public MediaRecorderVideoOutput create(CameraSessionConfig config, File outputDirectory, IVideoRecorderReleasedCallback videoRecorderReleasedCallback) throws Exception {
        // The previous output is handed to the new one, and the orientation hint is always 0.
        output = new VideoRecorderOutput(outputDirectory, config.videoSize, 0, videoRecorderReleasedCallback, output);
        output.prepareWithEx(videoCapabilitiesHelper);
        if (output.isReady()) {
            // The volatile field is read once, so the null check and the cast see the same
            // listener.
            RecorderPreparedListener listener = this.listener;
            // The listener must be a RecorderPreparedCallback whose controls are non-null; otherwise
            // this throws.
            if (listener != null)
                Objects.requireNonNull(((RecorderPreparedCallback) listener).controls);
        } else {
            // On failure the output is released and the field cleared, so this method returns
            // null.
            output.release();
            output = null;
            // A non-null errorListener must be a RecorderPreparationErrorListener, or the cast throws
            // ClassCastException.
            if (errorListener != null && ((RecorderPreparationErrorListener) errorListener).processor.controls != null) {
                CameraInfo cameraInfo = config.camera2Config.cameraInfo;
            }
        }
        return output;
    }

    public MediaRecorderVideoOutput recreateForSession(MediaRecorderVideoOutput output, CameraSessionConfig sessionConfig) throws Exception {
        // The held output is dropped only when it is the one being replaced.
        if (this.output == output)
            this.output = null;
        output.finish();
        // The argument must be a VideoRecorderOutput, or this cast throws ClassCastException.
        VideoRecorderOutput oldOutput = (VideoRecorderOutput) output;
        // This deletes the renamed target if a rename happened; the original file is deleted
        // below.
        oldOutput.getOutputFile().delete();
        Size videoSize = sessionConfig.videoSize;
        oldOutput.finish();
        oldOutput.file.delete();
        VideoRecorderOutput newOutput = new VideoRecorderOutput(oldOutput.file, videoSize, 0, oldOutput.releasedCallback, oldOutput);
        newOutput.prepareWithEx(videoCapabilitiesHelper);
        if (newOutput.isReady()) {
            // Only a prepared replacement becomes the held output.
            this.output = newOutput;
            return newOutput;
        } else {
            newOutput.release();
            if (errorListener != null && ((RecorderPreparationErrorListener) errorListener).processor.controls != null) {
                CameraInfo cameraInfo = sessionConfig.camera2Config.cameraInfo;
            }
            return null;
        }
    }
}
