/*
 * Reinstalls a recorder output on the render handler after an orientation update, choosing a path
 * by the current output. If its size equals the session's video size, it is set again as is. If it
 * is a MediaRecorderVideoOutput of another size, the recorder holder recreates it for the session.
 * Otherwise the promise completes at once. The two set paths finish the promise through
 * SameOutputSetCallback or RecreatedOutputSetCallback, and any failure fails it.
 */
package io.prover.cameralib.model.command;

import io.prover.cameralib.exception.BadVideoRecorderTargetException;
import io.prover.cameralib.exception.ErrorPreparingVideoRecorder;
import io.prover.cameralib.model.IVideoFileOutput;
import io.prover.cameralib.model.MediaRecorderVideoOutput;

public final class UpdateOrientationRunnable implements Runnable {
    public final UpdateVideoOutputOrientationCommand.UpdateOutputOrientation orientation;
    public final IVideoFileOutput output;

    @Override
    public final void run() {
        UpdateVideoOutputOrientationCommand.UpdateOutputOrientation updateOutputOrientation = this.orientation;
        IVideoFileOutput iVideoFileOutput = this.output;
        // Example: an output of 1920x1080 with a session videoSize of 1920x1080 takes the reuse
        // branch. With a session of 1280x720, the recreate branch is taken if the output is a
        // MediaRecorderVideoOutput.
        if (iVideoFileOutput != null && iVideoFileOutput.getSize().equals(updateOutputOrientation.updateCommand.sessionConfig.videoSize)) {
            // size still matches the session: reuse the current output
            try {
                updateOutputOrientation.handler.setRecorderTarget(iVideoFileOutput, new SameOutputSetCallback(updateOutputOrientation));
            } catch (BadVideoRecorderTargetException e) {
                updateOutputOrientation.promise.notifyError(e);
            }
        } else if (iVideoFileOutput instanceof MediaRecorderVideoOutput) {
            MediaRecorderVideoOutput mediaRecorderVideoOutput = (MediaRecorderVideoOutput) iVideoFileOutput;
            try {
                MediaRecorderVideoOutput videoOutput = updateOutputOrientation.processor.videoRecorderHolder.recreateForSession(mediaRecorderVideoOutput,
                        updateOutputOrientation.updateCommand.sessionConfig);
                // A null result from recreateForSession is reported as a recorder preparation
                // error for this session config.
                if (videoOutput != null) {
                    updateOutputOrientation.handler.setRecorderTarget(videoOutput, new RecreatedOutputSetCallback(updateOutputOrientation));
                } else {
                    updateOutputOrientation.promise.notifyError(new ErrorPreparingVideoRecorder(updateOutputOrientation.updateCommand.sessionConfig));
                }
            } catch (Exception e) {
                updateOutputOrientation.promise.notifyError(e);
            }
        } else {
            // A null output, or a differently sized one that is not a MediaRecorderVideoOutput,
            // gets no recorder change, so the update completes.
            updateOutputOrientation.promise.notifyDone();
        }
    }

    public UpdateOrientationRunnable(UpdateVideoOutputOrientationCommand.UpdateOutputOrientation updateOutputOrientation, IVideoFileOutput iVideoFileOutput) {
        this.orientation = updateOutputOrientation;
        this.output = iVideoFileOutput;
    }
}
