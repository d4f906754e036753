package io.prover.cameralib.model.command;

import io.prover.cameralib.camera2.MyCameraDevice;

/**
 * Completes the open command. From then on the device's errors, disconnects and closes go to the
 * processor's recovery instead of the finished command.
 */
public final class CameraOpenedListener implements MyCameraDevice.OnCameraOpenListener {
    public final OpenCameraCommand command;
    public final CameraCommandProcessor processor;

    public CameraOpenedListener(OpenCameraCommand openCameraCommand, CameraCommandProcessor cameraCommandProcessor) {
        this.command = openCameraCommand;
        this.processor = cameraCommandProcessor;
    }

    @Override
    public void onCameraOpened(MyCameraDevice camera, int width, int height) {
        // camera open
        processor.state = 4;
        camera.errorListener = new WorkerCameraErrorListener(processor);
        camera.disconnectedListener = new DisconnectRestartListener(processor);
        camera.closedListener = new CameraDeviceClearedListener(processor);
        command.promise.notifyDone();
    }
}
