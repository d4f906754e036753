/*
 * Completes the stop-recording promise when the render handler reports the release that follows
 * FinishVideoRunnable setting a new recorder target. The released output itself is ignored.
 */
package io.prover.cameralib.model.command;

import io.prover.cameralib.gl.IVideoOutputReleasedCallback;
import io.prover.cameralib.model.IVideoFileOutput;

public final class FinishVideoReleasedCallback implements IVideoOutputReleasedCallback {
    public final StopRecordingCommand.FinishVideoCallback callback;

    @Override
    public final void onRecorderReleased(IVideoFileOutput output) {
        this.callback.promise.notifyDone();
    }

    public FinishVideoReleasedCallback(StopRecordingCommand.FinishVideoCallback callback) {
        this.callback = callback;
    }
}
