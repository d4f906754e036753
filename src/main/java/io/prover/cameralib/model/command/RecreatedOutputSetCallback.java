/*
 * Completes an orientation-update promise when the render handler reports the release that follows
 * setting a recreated output. UpdateOrientationRunnable uses it when the output size no longer
 * matches the session.
 */
package io.prover.cameralib.model.command;

import io.prover.cameralib.gl.IVideoOutputReleasedCallback;
import io.prover.cameralib.model.IVideoFileOutput;

public final class RecreatedOutputSetCallback implements IVideoOutputReleasedCallback {
    public final UpdateVideoOutputOrientationCommand.UpdateOutputOrientation orientation;

    @Override
    public final void onRecorderReleased(IVideoFileOutput output) {
        this.orientation.promise.notifyDone();
    }

    public RecreatedOutputSetCallback(UpdateVideoOutputOrientationCommand.UpdateOutputOrientation orientation) {
        this.orientation = orientation;
    }
}
