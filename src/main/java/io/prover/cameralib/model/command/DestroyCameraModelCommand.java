/*
 * Tears down the processor: stops recording and preview or closes the camera first, then drops
 * pending camera-thread messages and quits the camera thread, leaving state -1.
 */
package io.prover.cameralib.model.command;

import androidx.annotation.NonNull;

import io.prover.cameralib.CameraControls;
import io.prover.cameralib.view.SurfacesHolderBase;

import java.util.ArrayList;
import java.util.List;

public class DestroyCameraModelCommand<S extends SurfacesHolderBase> extends CameraCommand<S> {
    public DestroyCameraModelCommand(CameraControls<S> controls) {
        super(controls);
    }

    @Override
    public List<CameraCommand<S>> createPrerequisites(@NonNull CameraCommandProcessor<S> processor) {
        // Queued in list order, so stopping recording runs before stopping preview; the camera is
        // closed directly only when no preview is running.
        ArrayList<CameraCommand<S>> commands = new ArrayList<>(5);
        if (processor.isRecording()) {
            // Stop recording
            commands.add(new StopRecordingCommand(controls, null, false, 0, false));
        }

        if (processor.isPreviewRunning()) {
            // stop Preview
            commands.add(new StopPreviewCommand<>(controls, true));
        }
        else if (processor.cameraDevice != null) {
            // Close Camera
            commands.add(new CloseCameraCommand<S>(controls, true));
        }

        if (commands.size() == 0)
            return null;


        return commands;
    }

    @Override
    public CommandPromise doCommand(@NonNull CameraCommandProcessor<S> processor) {
        // Pending posts are removed first, and quitSafely lets messages already due still run
        // before the looper stops.
        processor.workerHandler.removeCallbacksAndMessages(null);
        processor.cameraThread.quitSafely();
        return null;
    }

    @Override
    public int updateState(int currentState) {
        return -1;
    }
}
