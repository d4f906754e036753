/*
 * Starts video recording on a preview that is already running, and moves the command state to 12.
 * StartRecordingAction does the actual start, wrapped in a RetryableRun that retries on exception
 * from the worker handler.
 */
package io.prover.cameralib.model.command;

import io.prover.cameralib.CameraControls;
import io.prover.cameralib.gl.IOnGotFrameCallback;
import io.prover.cameralib.model.CameraSessionConfig;
import io.prover.cameralib.view.SurfacesHolderBase;

import java.util.Objects;

public class StartRecordingCommand<S extends SurfacesHolderBase> extends CameraCommand<S> {

    public final CameraControls<S> controls;
    public final long maxVideoDurationMs;

    public StartRecordingCommand(CameraControls<S> controls, long maxVideoDurationMs) {
        super(controls);
        this.controls = controls;
        this.maxVideoDurationMs = maxVideoDurationMs;
    }

    @Override
    public int updateState(int oldState) {
        return 12;
    }

    @Override
    public CommandPromise doCommand(CameraCommandProcessor<S> p) {
        // Preconditions: the preview must be running and the holder must have a session config;
        // otherwise the command throws instead of recording.
        if (!p.isPreviewRunning()) {
            throw new IllegalStateException("Preview not running. Should start preview before start recording");
        }
        S surfacesHolder = p.surfacesHolder;
        CameraSessionConfig sessionConfig = surfacesHolder.sessionConfig;
        Objects.requireNonNull(sessionConfig, "CameraSessionConfig should be not null here");

        final CommandPromise startRecordingPromise =
                new CommandPromise(p.workerHandler);
        RetryableRun retryableRun = new RetryableRun(p.workerHandler,
                startRecordingPromise,
                4,
                1000,
                new StartRecordingAction(this, p, sessionConfig)
        );
        // The first attempt runs synchronously here. If it succeeds, doneOk is already true and
        // null is returned. Otherwise the promise is returned, to be settled by a later retry or
        // by the final failure.
        retryableRun.run();
        return retryableRun.doneOk ? null : startRecordingPromise;
    }

    public static class VideoDurationLimiter implements IOnGotFrameCallback {

        public final CameraControls controls;

        public VideoDurationLimiter(CameraControls controls) {
            this.controls = controls;
        }

        @Override
        public void onFrame(long frameTime) {

        }

    }
}
