/*
 * Cleans up the recorder output released while stopping preview. It cancels the output, clears it
 * from the processor's recorder holder if it is still current, and notifies release listeners with
 * status 0 and reason 0.
 */
package io.prover.cameralib.model.command;

import io.prover.cameralib.CameraControls;
import io.prover.cameralib.model.IVideoFileOutput;
import io.prover.cameralib.model.IVideoRecorderReleasedCallback;
import io.prover.cameralib.model.VideoRecorderHolder;

public final class StopPreviewReleaseRunnable implements Runnable {
    public final StopPreviewCommand command;
    public final IVideoFileOutput output;
    public final CameraCommandProcessor processor;

    @Override
    public final void run() {
        CameraCommand command = this.command;
        IVideoFileOutput output = this.output;
        CameraCommandProcessor processor = this.processor;
        // A null output means there is nothing to release, so the run does nothing.
        if (output != null) {
            output.cancel();
            VideoRecorderHolder videoRecorderHolder = processor.videoRecorderHolder;
            // The holder is locked and compared by identity, so only this output is cleared and a
            // newer one stored meanwhile stays.
            synchronized (videoRecorderHolder) {
                if (videoRecorderHolder.output == output) {
                    videoRecorderHolder.output = null;
                }
            }
            IVideoRecorderReleasedCallback releasedCallback = output.getReleasedCallback();
            if (releasedCallback != null) {
                ((CameraControls) releasedCallback).onVideoRecorderReleased(output, 0, 0);
            }
            CameraControls controls = command.controls;
            // The command's controls are notified only when they differ from the output's released
            // callback, so the same controls do not get the release twice.
            if (releasedCallback != controls && controls != null) {
                controls.onVideoRecorderReleased(output, 0, 0);
            }
        }
    }

    public StopPreviewReleaseRunnable(StopPreviewCommand command, IVideoFileOutput output,
            CameraCommandProcessor processor) {
        this.command = command;
        this.output = output;
        this.processor = processor;
    }
}
