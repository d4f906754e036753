/*
 * Closes the open camera device, stopping a recording first, and completes when the device reports
 * it has closed. The processor clears its device reference on completion and the state becomes 2
 * (camera closed).
 */
package io.prover.cameralib.model.command;

import androidx.annotation.NonNull;

import io.prover.cameralib.CameraControls;
import io.prover.cameralib.camera2.MyCameraDevice;
import io.prover.cameralib.view.SurfacesHolderBase;

import java.util.ArrayList;
import java.util.List;

public class CloseCameraCommand<S extends SurfacesHolderBase> extends CameraCommand<S> {
    public final boolean forceKillSession;

    public CloseCameraCommand(CameraControls<S> controls, boolean forceKillSession) {
        super(controls);
        this.forceKillSession = forceKillSession;
    }

    /**
     * While recording, a StopRecordingCommand is pushed ahead so the close runs after recording
     * stops; otherwise null lets the close run immediately.
     */
    @Override
    public List<CameraCommand<S>> createPrerequisites(@NonNull CameraCommandProcessor processor) {
        ArrayList<CameraCommand<S>> commands = new ArrayList<>(4);
        if (processor.isRecording()) {
            // Stop recording
            commands.add(new StopRecordingCommand(controls, null, false, 0, false));
        }
        if (commands.size() == 0)
            return null;


        return commands;
    }

    @Override
    public CommandPromise doCommand(@NonNull CameraCommandProcessor processor) {
        // With no open device there is nothing to close and the command completes at once; a device
        // that never came up or is already closed reports no close either.
        MyCameraDevice cameraDevice = processor.cameraDevice;
        if (cameraDevice == null || cameraDevice.mCameraDevice == null)
            return null;

        String openingId = cameraDevice.camera2Config.cameraId;

        CommandPromise promise = new CommandPromise(processor.workerHandler);
        // Listeners are installed before close() so the close notification resolves the promise
        // and a camera error fails it through CameraErrorNotifier.
        cameraDevice.closedListener = (camera) -> {
            promise.notifyDone();
        };
        cameraDevice.errorListener = new CameraErrorNotifier(promise);
        if (cameraDevice.mCameraDevice != null) {
            // The session reference and the device handle are dropped before the close completes.
            cameraDevice.mVideoSession = null;
            cameraDevice.mCameraDevice.close();
            cameraDevice.mCameraDevice = null;
        }


        return promise;
    }

    /**
     * Returns 2 regardless of the prior state.
     */
    @Override
    public int updateState(int currentState) {
        // camera closed
        return 2;
    }
}
