/*
 * Finalizes a recording after stop: it renames and finishes the recorder output, notifies release
 * listeners with a status, and then installs a fresh temporary output. The stop promise is settled
 * in one of three ways. It completes here when there is no session config, controls or render
 * handler. It completes through FinishVideoReleasedCallback once the new target is set. It fails
 * here if creating that target throws.
 */
package io.prover.cameralib.model.command;


import io.prover.cameralib.CameraControls;
import io.prover.cameralib.gl.RenderHandler;
import io.prover.cameralib.model.IVideoRecorderReleasedCallback;
import io.prover.cameralib.model.MediaRecorderVideoOutput;
import io.prover.cameralib.model.VideoRecorderOutput;

import java.io.File;

import ru.ixrevia.fitnicely.util.FileUtils;

public final class FinishVideoRunnable implements Runnable {
    public final StopRecordingCommand.FinishVideoCallback finishVideoCallback;
    public final MediaRecorderVideoOutput video;

    @Override
    public final void run() {
        StopRecordingCommand.FinishVideoCallback callback = this.finishVideoCallback;
        VideoRecorderOutput output = (VideoRecorderOutput) this.video;
        File outputFile = output.getOutputFile();
        File targetFile = callback.targetFile;
        // Without a target file, the output keeps its current name.
        if (targetFile != null) {
            output.setRenameTo(targetFile);
        }
        output.finish();
        // The error state is captured before cancel, and it decides the status reported below.
        boolean error = output.isError();
        output.cancel();
        CameraControls controls = callback.controls;
        if (controls != null) {
            output.scanOutputFileIfExists(controls.context);
        }
        IVideoRecorderReleasedCallback releasedCallback = output.getReleasedCallback();
        // release status: 3 after a recorder error, 2 otherwise
        int status;
        if (error) {
            status = 3;
        } else {
            status = 2;
        }
        if (releasedCallback != null) {
            ((CameraControls) releasedCallback).onVideoRecorderReleased(output, status, callback.stopReason);
        }
        // The controls are notified separately only when they are not the object already notified
        // as the released callback, so they do not hear the release twice.
        controls = callback.controls;
        if (releasedCallback != controls && controls != null) {
            controls.onVideoRecorderReleased(output, status, callback.stopReason);
        }
        // prepare a fresh temporary output next to the finished file
        if (callback.cameraSessionConfig != null && callback.controls != null) {
            File parentFile = outputFile.getParentFile();
            RenderHandler handler = callback.processor.surfacesHolder.renderHandler();
            // Without a render handler there is nowhere to install a new output, so the stop
            // simply completes.
            if (handler == null) {
                callback.promise.notifyDone();
            } else {
                File file = FileUtils.findSuitableFileName(new File(parentFile, "temp.mp4"));
                try {
                    // On success the promise is not settled here; FinishVideoReleasedCallback
                    // completes it later.
                    handler.setRecorderTarget(callback.processor.createVideoOutput(callback.cameraSessionConfig, file),
                            new FinishVideoReleasedCallback(callback));
                } catch (Exception e) {
                    callback.promise.notifyError(e);
                }
            }
        } else {
            callback.promise.notifyDone();
        }
    }

    public FinishVideoRunnable(StopRecordingCommand.FinishVideoCallback finishVideoCallback, MediaRecorderVideoOutput mediaRecorderVideoOutput) {
        this.finishVideoCallback = finishVideoCallback;
        this.video = mediaRecorderVideoOutput;
    }
}
