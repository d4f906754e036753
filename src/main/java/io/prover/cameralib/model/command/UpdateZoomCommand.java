/*
 * Applies a digital zoom crop rectangle to an open video capture session. The rectangle is set on
 * the preview request builder through the capture config, and that builder is then re-submitted.
 */
package io.prover.cameralib.model.command;

import android.graphics.Rect;
import android.hardware.camera2.CaptureRequest;

import io.prover.cameralib.CameraControls;
import io.prover.cameralib.camera2.CaptureSessionConfig;
import io.prover.cameralib.camera2.MyCameraDevice;
import io.prover.cameralib.camera2.VideoSessionWrapper;

public class UpdateZoomCommand extends CameraCommand {

    public final Rect zoom;

    public UpdateZoomCommand(CameraControls controls, Rect zoom) {
        super(controls);
        this.zoom = zoom;
    }

    @Override
    public CommandPromise doCommand(CameraCommandProcessor p) throws Exception {

        MyCameraDevice cameraDevice = p.cameraDevice;
        // Any missing piece makes the command a silent no-op: no camera device, no video session,
        // a closed camera or no preview builder. This code does not store the rectangle for later.
        if (cameraDevice != null) {
            Rect zoom = this.zoom;
            VideoSessionWrapper videoSessionWrapper = cameraDevice.mVideoSession;
            if (videoSessionWrapper != null) {
                CaptureSessionConfig currentSessionConfig;
                CaptureRequest.Builder previewRequestBuilder;
                currentSessionConfig = videoSessionWrapper.captureSessionConfig;
                previewRequestBuilder =
                        videoSessionWrapper.mPreviewRequestBuilder;

                if (videoSessionWrapper.isCameraOpen
                        && previewRequestBuilder != null) {
                    currentSessionConfig.setDigitalZoom(zoom, previewRequestBuilder);
                    videoSessionWrapper.applyRequestBuilder(previewRequestBuilder);
                }
            }
        }
        // Returns null in every path, so there is never a promise to wait for.
        return null;
    }
}
