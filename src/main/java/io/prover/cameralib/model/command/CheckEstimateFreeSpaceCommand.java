/*
 * Reschedules itself through controls.postCheckEstimate while recording, polling more often as the
 * estimated recording time left shrinks and stopping the recording once it drops below 5 seconds.
 */
package io.prover.cameralib.model.command;

import androidx.annotation.NonNull;

import io.prover.cameralib.CameraControls;
import io.prover.cameralib.gl.RenderHandler;
import io.prover.cameralib.model.IVideoFileOutput;
import io.prover.cameralib.model.RecordingEstimate;
import io.prover.cameralib.view.SurfacesHolderBase;

public class CheckEstimateFreeSpaceCommand<S extends SurfacesHolderBase> extends CameraCommand<S> {
    public CheckEstimateFreeSpaceCommand(CameraControls<S> controls) {
        super(controls);
    }

    @Override
    public CommandPromise doCommand(@NonNull CameraCommandProcessor<S> processor) throws Exception {
        // Any missing link, such as no recording, no render handler or no target, ends the check
        // without rescheduling it.
        if (controls == null || !processor.surfacesHolder.isRecording())
            return null;

        RenderHandler handler = processor.surfacesHolder.renderHandler();
        if (handler == null)
            return null;

        IVideoFileOutput target = handler.recorderTarget;
        if (target == null)
            return null;

        RecordingEstimate estimate = target.getRecordingEstimate();
        if (estimate == null)
        {
            // No estimate yet: try again in 1000 ms.
            controls.postCheckEstimate(this, 1000);
            return null;
        }

        float timeLeft = estimate.estimatedAvailableTimeToRecordSec;
        controls.logDebug(estimate.toString());

        // Example: 45 s left falls in the under-60 band and checks again after 10000 ms; 4 s left
        // stops recording at once.
        if (timeLeft < 5.0f) {
            // Immediately stop recording
            controls.stopVideoRecording(null, true, 1, false);
        }
        else if (timeLeft < 10.0f) {
            // Try check every 1 sec.
            controls.postCheckEstimate(this, 1000);
        }
        else if (timeLeft < 60.0f) {
            // check every 10 sec
            controls.postCheckEstimate(this, 10000);
        }
        else if (timeLeft < 300.0f) {
            // Check every 30 sec
            controls.postCheckEstimate(this, 30000);
        }
        else {
            // check every minute
            controls.postCheckEstimate(this, 60000);
        }
        // Completes synchronously; stopping and rescheduling happen through controls.
        return null;
    }
}
