/*
 * Base for queued camera work: the processor asks each command for prerequisites, runs doCommand,
 * then feeds its state number through updateState and queues its post-run commands ahead of the
 * rest.
 */
package io.prover.cameralib.model.command;

import androidx.annotation.NonNull;

import io.prover.cameralib.CameraControls;
import io.prover.cameralib.view.SurfacesHolderBase;

import java.util.List;

public abstract class CameraCommand<S extends SurfacesHolderBase> {
    public final CameraControls<S> controls;

    /**
     * Set under this command's lock when an error hits or the controls are replaced.
     */
    public boolean cancelled;

    public CameraCommand(CameraControls<S> controls)
    {
        this.controls = controls;
    }

    public int updateState(int currentState)  {
        return currentState;
    }

    public List<CameraCommand<S>> createPrerequisites(@NonNull CameraCommandProcessor<S> processor)  {
        return null;
    }

    public abstract CommandPromise doCommand(@NonNull CameraCommandProcessor<S> processor) throws Exception;

    public List<CameraCommand<S>> createPostRunCommands(@NonNull CameraCommandProcessor<S> processor)  {
        return null;
    }
}
