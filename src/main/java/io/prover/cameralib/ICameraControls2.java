/*
 * Groups listener interfaces for camera controls: FPS updates, recording start with its session
 * config and file, and recording stop with the resulting VideoFile and a reason code.
 */
package io.prover.cameralib;

import io.prover.cameralib.model.CameraSessionConfig;
import io.prover.cameralib.model.VideoFile;

import java.io.File;

public interface ICameraControls2 {
    interface FpsListener{
        void onFpsUpdate(float fps);
    }

    interface OnRecordingStartListener {
        void onVideoRecordingStart(CameraSessionConfig config, File videoFile);
    }
    interface OnRecordingStopListener {
        void onVideoRecordStop(VideoFile file, int reason);
    }
}
