/*
 * Stops an active recording by detaching the recorder target from the render handler and waiting
 * for the recorder to be released. FinishVideoCallback receives the release and either completes
 * the returned promise at once or hands a MediaRecorder output to FinishVideoRunnable on the
 * worker handler. The rename target and stop reason are passed along. When preview continues and a
 * new recording should follow, the current session config is passed along too.
 */
package io.prover.cameralib.model.command;

import io.prover.cameralib.CameraControls;
import io.prover.cameralib.exception.BadVideoRecorderTargetException;
import io.prover.cameralib.gl.IVideoOutputReleasedCallback;
import io.prover.cameralib.gl.RenderHandler;
import io.prover.cameralib.model.CameraSessionConfig;
import io.prover.cameralib.model.IVideoFileOutput;
import io.prover.cameralib.model.MediaRecorderVideoOutput;
import io.prover.cameralib.view.SurfacesHolderBase;

import java.io.File;

public class StopRecordingCommand<S extends SurfacesHolderBase> extends CameraCommand<S> {

    public final File renameTo;
    public final boolean continuePreview;
    public final int stopReason;
    public final boolean beReadyForRecording;

    /**
     * Stays null unless preview continues, controls exist and the caller asked to be ready for
     * recording; in that case it holds the holder's config at stop time.
     */
    public CameraSessionConfig sessionConfig;

    public StopRecordingCommand(CameraControls<S> cameraControls,
                                File renameTo, boolean continuePreview, int stopReason,
                                boolean readyForRecording) {
        super(cameraControls);
        this.renameTo = renameTo;
        this.continuePreview = continuePreview;
        this.stopReason = stopReason;
        this.beReadyForRecording = readyForRecording;
    }

    @Override
    public int updateState(int oldState) {
        // From recording to preview running (7); a stop that found nothing recording changes nothing.
        return oldState == 12 ? 7 : oldState;
    }

    @Override
    public CommandPromise doCommand(CameraCommandProcessor<S> p) {
        // With nothing recording, the command finishes at once without touching the renderer.
        if (!p.isRecording()) {
            return null;
        }
        if (renameTo != null) {
            renameTo.getPath();
        }
        S surfacesHolder = p.surfacesHolder;
        if (continuePreview && controls != null) {
            if (beReadyForRecording) {
                sessionConfig = surfacesHolder.sessionConfig;
            }
        }
        RenderHandler renderHandler = surfacesHolder.renderHandler();
        if (renderHandler == null) {
            return null;
        }

        final FinishVideoCallback finishVideoCallback =
                new FinishVideoCallback(p, controls, renameTo, sessionConfig, stopReason);
        try {
            // Passing null as the target detaches the recorder; if the renderer rejects this, the
            // promise fails immediately with that exception.
            renderHandler.setRecorderTarget(null, finishVideoCallback);
        } catch (BadVideoRecorderTargetException e) {
            finishVideoCallback.promise.notifyError(e);
        }
        return finishVideoCallback.promise;
    }

    /**
     * Carries the recorder release back to the worker thread and owns the promise that the command
     * returns.
     */
    public class FinishVideoCallback implements IVideoOutputReleasedCallback {

        public final CommandPromise promise;
        public final CameraCommandProcessor processor;
        public final CameraControls controls;
        public final CameraSessionConfig cameraSessionConfig;
        public final File targetFile;
        public final int stopReason;

        public FinishVideoCallback(
                CameraCommandProcessor processor, CameraControls controls, File targetVideoFile,
                CameraSessionConfig cameraSessionConfig, int stopReason
        ) {
            this.processor = processor;
            this.controls = controls;
            this.promise = new CommandPromise(processor.workerHandler);
            targetFile = targetVideoFile;
            this.cameraSessionConfig = cameraSessionConfig;
            this.stopReason = stopReason;
        }

        @Override
        public void onRecorderReleased(IVideoFileOutput output) {

            // Only MediaRecorder outputs need further work, which runs on the worker handler; any
            // other output completes the promise right away.
            if (output instanceof MediaRecorderVideoOutput) {
                processor.workerHandler.post(new FinishVideoRunnable(this, (MediaRecorderVideoOutput) output));
            } else {
                promise.notifyDone();
            }
        }
    }
}
