/*
 * Opens a camera2 device, choosing one by lens facing when no camera is given, and finishes
 * through a promise resolved by the open listener or failed by the error listener. Open attempts
 * cancelled with CameraOpenCancelException are retried up to three times on the camera thread
 * while keeping the same promise. On success the processor adopts cameraDevice and the state
 * becomes at least 4.
 */
package io.prover.cameralib.model.command;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import androidx.annotation.NonNull;

import io.prover.cameralib.CameraControls;
import io.prover.cameralib.CameraInfo;
import io.prover.cameralib.camera2.Camera2Config;
import io.prover.cameralib.camera2.CameraConfigs;
import io.prover.cameralib.camera2.MyCameraDevice;

public class OpenCameraCommand extends CameraCommand
{
    /**
     * Read by the processor in onCommandDone to become its current device.
     */
    public MyCameraDevice cameraDevice;
    public int retryCount;
    public volatile CommandPromise promise;
    public CameraInfo camera;
    public final CameraControls controls;

    public OpenCameraCommand(CameraControls controls, CameraInfo camera)
    {
        super(controls);
        this.controls = controls;
        this.camera = camera;
    }

    public CommandPromise doCommand(@NonNull CameraCommandProcessor processor) throws Exception {
        // If the requested camera is already the open one, the command finishes at once with no
        // new open.
        if (processor.cameraDevice != null && processor.cameraDevice.camera2Config.cameraInfo.equals(this.camera))
            return null;
        // A retry keeps the promise the processor is already watching.
        if (promise == null)
            promise = new  CommandPromise(processor.workerHandler);

        CameraManager manager = (CameraManager) controls.context.getSystemService(Context.CAMERA_SERVICE);
        try {
            // With no camera given the order is back, then front, then external on API 23 and
            // above, then -1 passed as the facing; the camera stays null if every lookup returns
            // null.
            if (this.camera == null) {
                Camera2Config config = null;
                config = CameraConfigs.INSTANCE.getPreferredCamera(manager, CameraCharacteristics.LENS_FACING_BACK);
                if (config != null)
                    this.camera = config.cameraInfo;
                else {
                    config = CameraConfigs.INSTANCE.getPreferredCamera(manager, CameraCharacteristics.LENS_FACING_FRONT);
                    if (config != null)
                        this.camera = config.cameraInfo;
                    else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        config = CameraConfigs.INSTANCE.getPreferredCamera(manager, CameraCharacteristics.LENS_FACING_EXTERNAL);
                        if (config != null)
                            this.camera = config.cameraInfo;
                        else {
                            config = CameraConfigs.INSTANCE.getPreferredCamera(manager, -1);
                            if (config != null)
                                this.camera = config.cameraInfo;
                        }
                    } else {
                        config = CameraConfigs.INSTANCE.getPreferredCamera(manager, -1);
                        if (config != null)
                            this.camera = config.cameraInfo;
                    }
                }
            }
            MyCameraDevice myCamera = new MyCameraDevice(processor.foregroundHandler, manager, this.camera);
            myCamera.openListener = new CameraOpenedListener(this, processor);
            myCamera.errorListener = (camera, error) -> {
                retryOpenCancelled(processor, error);
            };

            // Close and disconnect are ignored while opening.
            myCamera.closedListener = camera -> {
            };
            myCamera.disconnectedListener = camera -> {
            };
            myCamera.manager.openCamera(myCamera.camera2Config.cameraId, myCamera.mStateCallback, myCamera.mBackgroundHandler);
            this.cameraDevice = myCamera;


        } catch (NullPointerException e) {
            Log.e("CameraCommand", "openCamera: ", e);
            throw new IllegalStateException("Camera2 API not available", e);
        }


        return promise;
    }

    /**
     * Trace: the first cancel raises retryCount to 1 and reruns doCommand, up to a count of 3; a
     * fourth cancel, or any other error, fails the promise, so an open gets at most four attempts.
     */
    private void retryOpenCancelled(CameraCommandProcessor processor, Exception error) {
        if (error instanceof CameraOpenCancelException ) {
            if (retryCount < 3) {
                retryCount++;
                // Blocks the calling thread 100 ms before reposting.
                SystemClock.sleep(100);
                // The retry keeps the promise field, so completion goes to the promise the
                // processor is already watching.
                processor.workerHandler.post(() -> {
                    try {
                        doCommand(processor);
                    } catch (Exception ex) {
                        promise.notifyError(ex);
                    }
                });
                return;
            }
        }

        promise.notifyError(error);
    }

    /**
     * Lifts states below 4 to 4 and keeps higher ones, so a running preview at 7 is not reset.
     */
    @Override
    public int updateState(int currentState) {
        // camera open
        if (currentState < 4) {
            return 4;
        }
        return currentState;
    }
}
