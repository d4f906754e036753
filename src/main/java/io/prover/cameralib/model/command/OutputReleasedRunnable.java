/*
 * Cleans up a recorder output released under an OldOutputReleasedHandler. It notifies release
 * listeners with status 4 and reason 0, cancels the output, and removes it from the processor's
 * recorder holder.
 */
package io.prover.cameralib.model.command;

import io.prover.cameralib.CameraControls;
import io.prover.cameralib.model.IVideoFileOutput;
import io.prover.cameralib.model.IVideoRecorderReleasedCallback;
import io.prover.cameralib.model.VideoRecorderHolder;

public final class OutputReleasedRunnable implements Runnable {
    public final OldOutputReleasedHandler handler;
    public final IVideoFileOutput output;

    @Override
    public final void run() {
        final OldOutputReleasedHandler handler = this.handler;
        final IVideoFileOutput iVideoFileOutput = this.output;
        IVideoRecorderReleasedCallback releasedCallback = iVideoFileOutput.getReleasedCallback();
        if (releasedCallback != null) {
          ((CameraControls) releasedCallback).onVideoRecorderReleased(iVideoFileOutput, 4, 0);
        }
        // The handler's controls are notified separately only when they are not the output's own
        // released callback, so they are not told twice.
        if (releasedCallback != handler.controls) {
          handler.controls.onVideoRecorderReleased(iVideoFileOutput, 4, 0);
        }
        iVideoFileOutput.cancel();
        VideoRecorderHolder videoRecorderHolder = handler.processor.videoRecorderHolder;
        // The holder is locked and cleared only if it still holds this output, so a newer output
        // stored meanwhile is kept.
        synchronized (videoRecorderHolder) {
            if (videoRecorderHolder.output == iVideoFileOutput) {
                videoRecorderHolder.output = null;
            }
        }
    }

    public OutputReleasedRunnable(OldOutputReleasedHandler oldOutputReleasedHandler, IVideoFileOutput iVideoFileOutput) {
        this.handler = oldOutputReleasedHandler;
        this.output = iVideoFileOutput;
    }
}
