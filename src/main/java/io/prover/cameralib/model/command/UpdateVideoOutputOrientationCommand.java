/*
 * Refreshes the video output's orientation while the preview runs and nothing is recording. The
 * recorder target is detached from the render handler, and once the old output is released, an
 * UpdateOrientationRunnable on the worker handler continues with it. The command carries the
 * session config to use, which the callback reaches through updateCommand.
 */
package io.prover.cameralib.model.command;

import io.prover.cameralib.CameraControls;
import io.prover.cameralib.exception.BadVideoRecorderTargetException;
import io.prover.cameralib.gl.IVideoOutputReleasedCallback;
import io.prover.cameralib.gl.RenderHandler;
import io.prover.cameralib.model.CameraSessionConfig;
import io.prover.cameralib.model.IVideoFileOutput;
import io.prover.cameralib.view.SurfacesHolderBase;

public class UpdateVideoOutputOrientationCommand<S extends SurfacesHolderBase> extends CameraCommand<S> {
    public final CameraSessionConfig sessionConfig;

    public UpdateVideoOutputOrientationCommand(CameraControls<S> controls,
                                               CameraSessionConfig sessionConfig) {
        super(controls);
        this.sessionConfig = sessionConfig;
    }

    @Override
    public CommandPromise doCommand(CameraCommandProcessor<S> processor) throws Exception {
        S surfacesHolder = processor.surfacesHolder;
        RenderHandler renderHandler = surfacesHolder.renderHandler();
        // Skipped during recording so an active file output is not detached, and skipped when
        // there is no render handler; both cases return null.
        if (!surfacesHolder.isRecording() && renderHandler != null) {
            final UpdateOutputOrientation updateOutputOrientation =
                    new UpdateOutputOrientation(processor, renderHandler);
            try {
                renderHandler.setRecorderTarget(null, updateOutputOrientation);
            } catch (BadVideoRecorderTargetException e) {
            }
            return updateOutputOrientation.promise;
        }
        return null;
    }

    /**
     * Carries the promise, the processor, the render handler and the owning command to the
     * runnable posted after release.
     */
    public class UpdateOutputOrientation implements IVideoOutputReleasedCallback {

        public final CommandPromise promise;
        public final CameraCommandProcessor processor;
        public final RenderHandler handler;
        public final UpdateVideoOutputOrientationCommand<S> updateCommand = UpdateVideoOutputOrientationCommand.this;

        public UpdateOutputOrientation(CameraCommandProcessor processor, RenderHandler handler) {
            this.promise = new CommandPromise(processor.workerHandler);
            this.processor = processor;
            this.handler = handler;
        }

        @Override
        public void onRecorderReleased(IVideoFileOutput output) {
            // The release callback only posts; the orientation update itself runs later on the
            // worker handler.
            processor.workerHandler.post(new UpdateOrientationRunnable(this, output));
        }
    }
}
