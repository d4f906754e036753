/*
 * When the render handler releases a recorder output while preview stops, this posts a
 * StopPreviewReleaseRunnable with that output to the processor's worker handler. The cleanup
 * therefore runs on the worker thread instead of the thread that reported the release.
 */
package io.prover.cameralib.model.command;

import io.prover.cameralib.gl.IVideoOutputReleasedCallback;
import io.prover.cameralib.model.IVideoFileOutput;

public final class StopPreviewReleaseCallback implements IVideoOutputReleasedCallback {
    public final StopPreviewCommand command;
    public final CameraCommandProcessor processor;

    @Override
    public final void onRecorderReleased(IVideoFileOutput iVideoFileOutput) {
        StopPreviewCommand stopPreviewCommand = this.command;
        CameraCommandProcessor cameraCommandProcessor = this.processor;
        cameraCommandProcessor.workerHandler.post(new StopPreviewReleaseRunnable(stopPreviewCommand, iVideoFileOutput,
                cameraCommandProcessor));
    }

    public StopPreviewReleaseCallback(StopPreviewCommand stopPreviewCommand, CameraCommandProcessor cameraCommandProcessor) {
        this.command = stopPreviewCommand;
        this.processor = cameraCommandProcessor;
    }
}
