/*
 * Builds a video-record capture request and opens a Camera2 capture session that repeats it, then
 * tracks that session until the caller closes it or the camera device goes away. startVideoSession
 * first fills the request builder and the shared CaptureSessionConfig, then asks the device for a
 * session. The state callback, run on the background handler, stores the session, starts the
 * repeating request and resolves the start or failure promise. The wrapper's own monitor guards
 * the session and device fields, so onCameraDeviceClosed, closeVideoSession, applyRequestBuilder
 * and the callbacks never see a half-updated pair. onClosed signals sessionClosedWaiter so another
 * thread can wait for a close to finish.
 */
package io.prover.cameralib.camera2;

import android.graphics.Rect;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.os.Handler;
import android.util.Log;
import android.util.Range;
import android.view.Surface;

import io.prover.cameralib.exception.FailedToConfigureVideoSessionException;
import io.prover.cameralib.model.CameraSessionConfig;
import io.prover.cameralib.model.FlashMode;
import io.prover.cameralib.model.command.StartPreviewCommand;
import io.prover.cameralib.util.TaskSyncWaiter;

public class VideoSessionWrapper {

    /**
     * Handler passed to Camera2 for the session state callback and for each setRepeatingRequest
     * call.
     */
    public final Handler mBackgroundHandler;
    public CameraDevice mCameraDevice;
    public final CaptureSessionConfig captureSessionConfig;
    /**
     * Volatile so that startVideoSession, on any thread, sees the false written by
     * onCameraDeviceClosed.
     */
    public volatile boolean isCameraOpen;

    public VideoSessionWrapper(Handler mBackgroundHandler,
                               CameraDevice mCameraDevice,
                               Camera2Config camera2Config,
                               boolean isCameraOpen) {
        this.mBackgroundHandler = mBackgroundHandler;
        this.mCameraDevice = mCameraDevice;
        this.isCameraOpen = isCameraOpen;
        // The config keeps the device given here, and fillVideoRequestBuilder creates requests
        // from it even after onCameraDeviceClosed has cleared mCameraDevice.
        this.captureSessionConfig = new CaptureSessionConfig(mCameraDevice, camera2Config);
    }

    /**
     * Camera preview session
     */
    public CameraCaptureSession mCameraVideoSession;

    /**
     * Request builder of the current video session, used for its repeating request.
     */
    public volatile CaptureRequest.Builder mPreviewRequestBuilder;

    /**
     * Replaces the repeating request of the current session with one built from the builder. It
     * does nothing when no session is stored, and a CameraAccessException is only logged. Holding
     * the wrapper lock keeps the session from being swapped out between the null check and the
     * call.
     */
    public final void applyRequestBuilder(CaptureRequest.Builder builder) {
        synchronized (VideoSessionWrapper.this) {
            if (mCameraVideoSession != null) {
                try {
                    mCameraVideoSession.setRepeatingRequest(
                            builder.build(),
                            null,
                            mBackgroundHandler);
                } catch (CameraAccessException ex) {
                    Log.e("VideoRecorderLib", "setFlashEnabled: ", ex);
                }
            }
        }
    }

    /**
     * Signalled by onClosed, which sets done and notifies all threads waiting on this object's
     * monitor.
     */
    public final TaskSyncWaiter sessionClosedWaiter = new TaskSyncWaiter();
    /**
     * True from onConfigured until onConfigureFailed or onClosed. It is set before onConfigured
     * checks the device, so it is also true when that callback returns early.
     */
    public volatile boolean sessionRunning;

    /**
     * Closes the current video session.
     *
     * @return false if session was not open
     */
    public boolean closeVideoSession() {
        // This unlocked check only picks the return value. The session is taken and cleared under
        // the lock so the callbacks and onCameraDeviceClosed cannot race the swap.
        if (mCameraVideoSession != null) {
            CameraCaptureSession session;
            synchronized (VideoSessionWrapper.this) {
                session = mCameraVideoSession;
                mCameraVideoSession = null;
            }

            // A callback may have cleared the field between the two checks; the method still
            // returns true in that case.
            if (session != null) {
                try {
                    // close() is called outside the lock, and onClosed later clears the field
                    // again and signals sessionClosedWaiter. Any exception is logged, not thrown.
                    session.close();
                } catch (Exception ex) {
                    Log.e("VideoRecorderLib", "close session error: " + ex.getMessage(), ex);
                }
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Resets the shared session config for a new session and builds a TEMPLATE_RECORD request from
     * it that targets every given surface. The builder is also kept in mPreviewRequestBuilder,
     * which onConfigured uses to build the first repeating request.
     */
    private CaptureRequest.Builder fillVideoRequestBuilder(
            CameraSessionConfig outputConfig,
            FlashMode flashOption,
            boolean stabilizationEnabled,
            Surface... targetSurfaces)
            throws CameraAccessException {
        captureSessionConfig.sessionConfig = outputConfig;
        captureSessionConfig.flashMode = flashOption;
        captureSessionConfig.stabEnabled = stabilizationEnabled;
        // Zoom and focal length from an earlier session are reset rather than carried over.
        captureSessionConfig.setDigitalZoom(null, null);
        captureSessionConfig.focalLength = null;
        // The surface list is replaced, not appended to. startVideoSession passes this same list
        // to createCaptureSession, so the session outputs and the request targets match.
        captureSessionConfig.surfaces.clear();
        for (Surface targetSurface : targetSurfaces) {
            captureSessionConfig.surfaces.add(targetSurface);
        }

        final CaptureRequest.Builder builder =
                captureSessionConfig.device.createCaptureRequest(CameraDevice.TEMPLATE_RECORD);
        builder.set(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_AUTO);

        // the last fps range with upper bound up to 40, otherwise the last range
        Range<Integer>[] fpsRanges = captureSessionConfig.sessionConfig.camera2Config.fpsRanges;
        // Example: for the ranges [15,15], [15,30], [30,30], [60,60], the scan starts at the end,
        // skips [60,60] and chooses [30,30]. If every upper bound exceeds 40, the last range
        // stays; an empty array throws ArrayIndexOutOfBoundsException here.
        Range<Integer> fpsRange = fpsRanges[fpsRanges.length - 1];
        for (int i = fpsRanges.length - 1; i >= 0; i--) {
            if (fpsRanges[i].getUpper() <= 40) {
                fpsRange = fpsRanges[i];
                break;
            }
        }
        builder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, fpsRange);
        builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO);
        builder.set(CaptureRequest.CONTROL_AE_ANTIBANDING_MODE, CaptureRequest.CONTROL_AE_ANTIBANDING_MODE_50HZ);
        builder.set(CaptureRequest.CONTROL_CAPTURE_INTENT, CaptureRequest.CONTROL_CAPTURE_INTENT_VIDEO_RECORD);
        // Stabilization and flash follow the flags stored above in captureSessionConfig.
        captureSessionConfig.configureStabilizationMode(builder);
        captureSessionConfig.applyFlashMode(builder);
        Rect digitalZoom = captureSessionConfig.digitalZoom;
        if (digitalZoom != null) {
            builder.set(CaptureRequest.SCALER_CROP_REGION, digitalZoom);
        }
        Float focalLength = captureSessionConfig.focalLength;
        if (focalLength != null) {
            builder.set(CaptureRequest.LENS_FOCAL_LENGTH, focalLength);
        }
        for (Surface surface : captureSessionConfig.surfaces) {
            builder.addTarget(surface);
        }

        mPreviewRequestBuilder = builder;
        return builder;
    }

    /**
     * Called when the device closes: it clears the open flag and the device and closes any stored
     * session. Because this runs under the wrapper lock, an onConfigured that arrives later sees
     * the null device and does not store its session.
     */
    public void onCameraDeviceClosed() {
        synchronized (VideoSessionWrapper.this) {
            isCameraOpen = false;
            mCameraDevice = null;
            if (mCameraVideoSession != null) {
                mCameraVideoSession.close();
            }
            mCameraVideoSession = null;
        }
    }

    /**
     * Returns false without doing anything if the camera is closed or no device is held. True only
     * means the session was requested; success or failure arrives later through the state callback
     * on mBackgroundHandler. A CameraAccessException from building the request or creating the
     * session is thrown to the caller.
     */
    public boolean startVideoSession(
            final IVideoSessionStartedListener videoRecordSessionReady,
            final IVideoSessionFailedListener videoSessionFailed,
            CameraSessionConfig outputConfig,
            FlashMode flashOption,
            boolean stabilizationEnabled,
            Surface... targetSurfaces) throws CameraAccessException {
        if (!isCameraOpen) {
            return false;
        }
        if (mCameraDevice == null) {
            return false;
        }

        fillVideoRequestBuilder(outputConfig, flashOption, stabilizationEnabled, targetSurfaces);

        mCameraDevice.createCaptureSession(
                captureSessionConfig.surfaces,
                new CameraCaptureSession.StateCallback() {

                    @Override
                    public void onConfigured(CameraCaptureSession cameraCaptureSession) {
                        sessionRunning = true;
                        // The wrapper's lock excludes onCameraDeviceClosed.
                        synchronized (VideoSessionWrapper.this) {
                            // If the device was closed during configuration, the new session is
                            // neither stored nor started, and the ready listener is not notified.
                            if (VideoSessionWrapper.this.mCameraDevice == null) {
                                // camera is already closed
                                return;
                            }
                            VideoSessionWrapper.this.mCameraVideoSession = cameraCaptureSession;
                        }

                        try {
                            // Built from the builder filled by fillVideoRequestBuilder. Failures
                            // are logged, and the ready listener is still notified.
                            cameraCaptureSession.setRepeatingRequest(mPreviewRequestBuilder.build(), null, mBackgroundHandler);
                        } catch (final CameraAccessException | IllegalStateException e) {
                            Log.e("VideoRecorderLib", "onConfigured: ", e);
                        }
                        // The listener must be a StartPreviewCommand.SessionStartedCallback; any
                        // other implementation throws ClassCastException here.
                        if (videoRecordSessionReady != null) {
                            ((StartPreviewCommand.SessionStartedCallback) videoRecordSessionReady).promise.notifyDone();
                        }
                    }

                    @Override
                    public void onConfigureFailed(CameraCaptureSession cameraCaptureSession) {
                        sessionRunning = false;
                        // The same cast rule applies with SessionFailedCallback, and the promise
                        // is rejected with FailedToConfigureVideoSessionException.
                        if (videoSessionFailed != null) {
                            ((StartPreviewCommand.SessionFailedCallback) videoSessionFailed).promise
                                    .notifyError(new FailedToConfigureVideoSessionException());
                        } else {
                            Log.d("VideoRecorderLib", "onConfigureFailed: onClosedSession: not properly handled");
                        }
                    }

                    @Override
                    public void onClosed(CameraCaptureSession cameraCaptureSession) {
                        sessionRunning = false;
                        // Locks are taken wrapper first, then waiter. Setting done under the
                        // waiter's monitor lets a waiting thread check done after it wakes without
                        // missing the signal.
                        synchronized (VideoSessionWrapper.this) {
                            VideoSessionWrapper.this.mCameraVideoSession = null;
                            synchronized (sessionClosedWaiter) {
                                sessionClosedWaiter.done = true;
                                sessionClosedWaiter.notifyAll();
                            }
                        }
                    }
                },
                mBackgroundHandler
        );
        return true;
    }

}
