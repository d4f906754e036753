/*
 * Ties one camera2 CameraDevice to its cached Camera2Config and a VideoSessionWrapper, and relays
 * device state changes to optional listeners. mStateCallback receives those changes: on open it
 * stores the device and builds a session, on close it informs that session, on disconnect it
 * closes the device, and on error it wraps the code in a CameraError. The device and session
 * fields are volatile, so writes made from the callback thread are seen by other threads.
 */
package io.prover.cameralib.camera2;

import android.graphics.Rect;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.os.Handler;

import io.prover.cameralib.CameraInfo;
import io.prover.cameralib.util.CameraError;

/**
 * One camera2 device with its video session; its state changes go to the listeners, on
 * mBackgroundHandler.
 */
public class MyCameraDevice {
    public final CameraManager manager;
    public final Camera2Config camera2Config;
    public final Handler mBackgroundHandler;

    public volatile CameraDevice mCameraDevice;
    public volatile VideoSessionWrapper mVideoSession;
    public boolean stabEnabled;

    public OnCameraOpenListener openListener;
    public OnCameraErrorListener errorListener;
    public OnCameraClosedListener closedListener;
    public OnCameraDisconnectedListener disconnectedListener;

    public MyCameraDevice(Handler handler, CameraManager manager, CameraInfo camera) {
        this.mBackgroundHandler = handler;
        this.manager = manager;
        // Taken from the process-wide cache, which reads the camera once; it is null when the
        // characteristics can't be read.
        this.camera2Config = CameraConfigs.INSTANCE.getConfig(manager, camera.cameraId);
    }

    public final CameraDevice.StateCallback mStateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice camera) {
            mCameraDevice = camera;
            // A new session wrapper is made on each open, before the listener is told.
            mVideoSession = new VideoSessionWrapper(mBackgroundHandler, camera, camera2Config, true);
            Rect array = camera2Config.arraySize;
            if (openListener != null) {
                // Reports the sensor's active array size, not a preview size.
                openListener.onCameraOpened(MyCameraDevice.this, array.width(), array.height());
            }
        }

        @Override
        public void onClosed(CameraDevice camera) {
            VideoSessionWrapper session = mVideoSession;
            if (session != null) {
                // The field is read once into a local, since the volatile field may change between
                // the check and the call.
                session.onCameraDeviceClosed();
            }
            if (closedListener != null) {
                closedListener.onCameraClosed(MyCameraDevice.this);
            }
        }

        @Override
        public void onDisconnected(CameraDevice camera) {
            // Closing the device here makes the platform report onClosed afterwards.
            camera.close();
            if (disconnectedListener != null) {
                disconnectedListener.onCameraDisconnected(MyCameraDevice.this);
            }
        }

        @Override
        public void onError(CameraDevice camera, int error) {
            if (errorListener != null) {
                errorListener.onCameraError(MyCameraDevice.this, new CameraError(error));
            }
        }
    };

    public interface OnCameraOpenListener {
        void onCameraOpened(MyCameraDevice camera, int width, int height);
    }

    public interface OnCameraErrorListener {
        void onCameraError(MyCameraDevice camera, CameraError error);
    }

    public interface OnCameraClosedListener {
        void onCameraClosed(MyCameraDevice camera);
    }

    public interface OnCameraDisconnectedListener {
        void onCameraDisconnected(MyCameraDevice camera);
    }
}
