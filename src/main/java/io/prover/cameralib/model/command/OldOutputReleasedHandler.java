/*
 * Receives the recorder-released callback and, only for MediaRecorderVideoOutput instances, posts
 * an OutputReleasedRunnable carrying itself and the output to the camera thread, where the
 * processor's commands run; other outputs are ignored.
 */
package io.prover.cameralib.model.command;

import io.prover.cameralib.CameraControls;
import io.prover.cameralib.gl.IVideoOutputReleasedCallback;
import io.prover.cameralib.model.IVideoFileOutput;
import io.prover.cameralib.model.MediaRecorderVideoOutput;
import io.prover.cameralib.view.SurfacesHolderBase;

public class OldOutputReleasedHandler<S extends SurfacesHolderBase> implements IVideoOutputReleasedCallback {
    public final CameraCommandProcessor<S> processor;
    public final CameraControls<S> controls;

    public OldOutputReleasedHandler(CameraCommandProcessor<S> processor, CameraControls<S> controls) {
        this.processor = processor;
        this.controls = controls;
    }

    @Override
    public void onRecorderReleased(IVideoFileOutput videoFileOutput) {
        if (videoFileOutput instanceof MediaRecorderVideoOutput) {
            processor.workerHandler.post(new OutputReleasedRunnable(this, videoFileOutput));
        }
    }
}
