/*
 * Starts video recording on the render handler's recorder target for a StartRecordingCommand. It
 * first makes sure a ready output is installed, creating a temporary one in the default video
 * directory if needed. It then starts that output and signals the render handler, notifies the
 * start listener on the main thread, schedules an estimate check, and optionally arms a duration
 * limit. A failed start is thrown from run as a RuntimeException.
 */
package io.prover.cameralib.model.command;


import io.prover.cameralib.CameraControls;
import io.prover.cameralib.ICameraControls2;
import io.prover.cameralib.gl.RenderHandler;
import io.prover.cameralib.model.CameraSessionConfig;
import io.prover.cameralib.model.IVideoFileOutput;
import io.prover.cameralib.view.SurfacesHolderBase;

import java.io.File;

import ru.ixrevia.fitnicely.util.FileUtils;

public final class StartRecordingAction {
    public final StartRecordingCommand command;
    public final CameraCommandProcessor processor;
    public final CameraSessionConfig sessionConfig;

    public final void run() throws Exception {
        StartRecordingCommand startRecordingCommand = this.command;
        CameraCommandProcessor cameraCommandProcessor = this.processor;
        CameraSessionConfig cameraSessionConfig = this.sessionConfig;
        RenderHandler renderHandler = cameraCommandProcessor.surfacesHolder.renderHandler();
        if (renderHandler != null) {
            IVideoFileOutput iVideoFileOutput = renderHandler.recorderTarget;
            // replace a missing or not ready output with a fresh temporary one
            if (!(iVideoFileOutput != null && iVideoFileOutput.isReady())) {
                if (iVideoFileOutput != null) {
                    // A present but not ready output is cancelled before a new one replaces it.
                    iVideoFileOutput.cancel();
                }
                File defaultVideoFilesDir = FileUtils.getDefaultVideoFilesDir(startRecordingCommand.controls.context);
                renderHandler.setRecorderTarget(cameraCommandProcessor.createVideoOutput(cameraSessionConfig, FileUtils.findSuitableFileName(new File(defaultVideoFilesDir, "temp.mp4"))), new OldOutputReleasedHandler<>(cameraCommandProcessor, startRecordingCommand.controls));
            }
        }
        SurfacesHolderBase surfacesHolder = cameraCommandProcessor.surfacesHolder;
        // The render handler is read again from the holder. Starting needs a render handler, the
        // holder's session config and a recorder target.
        renderHandler = surfacesHolder.renderHandler();
        boolean started = renderHandler != null && surfacesHolder.sessionConfig != null;
        if (started) {
            IVideoFileOutput iVideoFileOutput = renderHandler.recorderTarget;
            if (iVideoFileOutput != null) {
                iVideoFileOutput.start();
                renderHandler.sendMessage(renderHandler.obtainMessage(0));
            } else {
                // A missing target counts as a failed start, just like a missing handler or
                // session config.
                started = false;
            }
        }
        if (!started) {
            throw new RuntimeException("Failed to start video recording");
        }
        IVideoFileOutput recorderTarget = cameraCommandProcessor.surfacesHolder.renderHandler().recorderTarget;
        CameraControls cameraControls = startRecordingCommand.controls;
        File outputFile = recorderTarget.getOutputFile();
        ICameraControls2.OnRecordingStartListener onRecordingStartListener = cameraControls.onRecordingStartListener;
        if (onRecordingStartListener != null) {
          // The listener and the file are captured now, so the main-thread call reports this
          // output even if the target changes before it runs.
          cameraControls.runOnMainThread(() -> onRecordingStartListener.onVideoRecordingStart(cameraSessionConfig, outputFile));
        }
        startRecordingCommand.controls.postCheckEstimate(null, 1000);
        long maxVideoDurationMs = startRecordingCommand.maxVideoDurationMs;
        // A maxVideoDurationMs of 0 means no limit. Otherwise, for example with 60000, the output
        // is asked to call a VideoDurationLimiter for the controls once its duration reaches
        // 60000.
        if (maxVideoDurationMs != 0) {
            recorderTarget.setCallbackWhenGotDuration(maxVideoDurationMs, new StartRecordingCommand.VideoDurationLimiter(startRecordingCommand.controls));
        }
    }

    public StartRecordingAction(StartRecordingCommand command, CameraCommandProcessor processor, CameraSessionConfig cameraSessionConfig) {
        this.command = command;
        this.processor = processor;
        this.sessionConfig = cameraSessionConfig;
    }
}
