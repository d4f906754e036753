/*
 * Switches the flash mode of an open video capture session. The mode is written into the session's
 * capture config, applied to the preview request builder, and that builder is then re-submitted.
 */
package io.prover.cameralib.model.command;

import android.hardware.camera2.CaptureRequest;

import io.prover.cameralib.CameraControls;
import io.prover.cameralib.camera2.CaptureSessionConfig;
import io.prover.cameralib.camera2.MyCameraDevice;
import io.prover.cameralib.camera2.VideoSessionWrapper;
import io.prover.cameralib.model.FlashMode;

public class SetFlashOnOffCommand extends CameraCommand {

    public final FlashMode flashMode;

    public SetFlashOnOffCommand(CameraControls controls, FlashMode flashMode) {
        super(controls);
        this.flashMode = flashMode;
    }

    @Override
    public CommandPromise doCommand(CameraCommandProcessor p) {
        // Dereferences flashMode so a null mode fails with NullPointerException before any camera
        // state is touched.
        flashMode.name();
        MyCameraDevice myCameraDevice = p.cameraDevice;
        if (myCameraDevice != null) {
            FlashMode flashMode = this.flashMode;
            VideoSessionWrapper videoSessionWrapper = myCameraDevice.mVideoSession;
            if (videoSessionWrapper != null) {
                CaptureSessionConfig currentSessionConfig;
                CaptureRequest.Builder previewRequestBuilder;
                currentSessionConfig = videoSessionWrapper.captureSessionConfig;
                previewRequestBuilder =
                        videoSessionWrapper.mPreviewRequestBuilder;

                // The change is applied only with an open camera and an existing preview builder;
                // in every other case the command returns without storing the mode.
                if (videoSessionWrapper.isCameraOpen
                        && previewRequestBuilder != null) {

                    currentSessionConfig.flashMode = flashMode;
                    currentSessionConfig.applyFlashMode(previewRequestBuilder);
                    videoSessionWrapper.applyRequestBuilder(previewRequestBuilder);
                }
            }
        }
        return null;
    }
}
