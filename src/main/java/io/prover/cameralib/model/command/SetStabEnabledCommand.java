/*
 * Turns video stabilization on or off. The flag is stored on the camera device. When a video
 * session is open with a preview request builder, the flag is also written to the session's
 * capture config, applied to that builder and re-submitted.
 */
package io.prover.cameralib.model.command;

import android.hardware.camera2.CaptureRequest;

import io.prover.cameralib.CameraControls;
import io.prover.cameralib.camera2.CaptureSessionConfig;
import io.prover.cameralib.camera2.MyCameraDevice;
import io.prover.cameralib.camera2.VideoSessionWrapper;

public class SetStabEnabledCommand extends CameraCommand {

    public final boolean enableStab;

    public SetStabEnabledCommand(CameraControls controls, boolean enableStab) {
        super(controls);
        this.enableStab = enableStab;
    }

    @Override
    public CommandPromise doCommand(CameraCommandProcessor p) {
        boolean enableStab = this.enableStab;
        MyCameraDevice myCameraDevice = p.cameraDevice;
        if (myCameraDevice != null) {
            // Set before the session checks, so the device keeps the flag even when no open
            // session can apply it now.
            myCameraDevice.stabEnabled = enableStab;
            VideoSessionWrapper videoSessionWrapper = myCameraDevice.mVideoSession;
            if (videoSessionWrapper != null) {
                CaptureSessionConfig currentSessionConfig;
                CaptureRequest.Builder previewRequestBuilder;
                currentSessionConfig = videoSessionWrapper.captureSessionConfig;
                previewRequestBuilder =
                        videoSessionWrapper.mPreviewRequestBuilder;

                if (videoSessionWrapper.isCameraOpen
                        && previewRequestBuilder != null) {
                    currentSessionConfig.stabEnabled = enableStab;
                    currentSessionConfig.configureStabilizationMode(previewRequestBuilder);
                    // The builder is changed first and then handed to the session, so the session
                    // receives the updated stabilization setting.
                    videoSessionWrapper.applyRequestBuilder(previewRequestBuilder);
                }
            }
        }
        return null;
    }
}
