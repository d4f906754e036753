/*
 * Turns a two-finger pinch on a view into a digital zoom level for the camera, kept on the shared
 * CameraZoomer2. Each move compares the current finger spacing with the spacing stored on the
 * previous event, scales the difference by pinchSensitivity, clamps the level between 1 and the
 * camera's maximum digital zoom, and hands the resulting crop rect to the zoom callback. A stored
 * spacing of 0 means there is no baseline yet, and lifting the finger resets it.
 */
package io.prover.cameralib.model;

import android.view.MotionEvent;
import android.view.View;

import io.prover.cameralib.camera2.Camera2Config;

public final class PinchZoomTouchListener implements View.OnTouchListener {
    public final CameraZoomer2 zoomer;

    public PinchZoomTouchListener(CameraZoomer2 zoomer) {
        this.zoomer = zoomer;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // Events are consumed only while a camera config is set; otherwise false lets them pass on
        // to the view.
        boolean scaleDetected = false;
        if (zoomer.cameraConfig != null) {
            CameraZoomer2 zoomer = this.zoomer;
            scaleDetected = true;
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    if (event.getPointerCount() == 2) {
                        zoomer.fingerSpacing = zoomer.getFingerSpacing(event);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    zoomer.fingerSpacing = 0;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (event.getPointerCount() == 2) {
                        Camera2Config config = zoomer.cameraConfig;
                        float currentFingerSpacing = zoomer.getFingerSpacing(event);
                        // The first two-finger move after a reset only records the baseline, so
                        // the zoom does not jump.
                        if (zoomer.fingerSpacing != 0) {
                            // Example: spacing going from 200 to 250 with sensitivity 0.01 adds
                            // 0.5, taking level 1.0 to 1.5.
                            float delta = (currentFingerSpacing - zoomer.fingerSpacing) * zoomer.pinchSensitivity;
                            zoomer.zoomLevel += delta;
                            if (zoomer.zoomLevel < 1.0f) {
                                zoomer.zoomLevel = 1.0f;
                                zoomer.zoom.set(config.arraySize);
                            } else if (zoomer.zoomLevel > config.cameraInfo.maxDigitalZoom) {
                                zoomer.zoomLevel = config.cameraInfo.maxDigitalZoom;
                                zoomer.setRectForZoom(zoomer.zoomLevel, config.arraySize);
                            } else {
                                zoomer.setRectForZoom(zoomer.zoomLevel, config.arraySize);
                            }
                            // A rect equal to the full sensor array means no crop, and that is
                            // sent as null.
                            if (zoomer.zoom.equals(config.arraySize)) {
                                zoomer.setZoomCallback.setZoom(null);
                            } else {
                                zoomer.setZoomCallback.setZoom(zoomer.zoom);
                            }
                        }
                        // Because the baseline is updated on every move, each delta is measured
                        // from the last event rather than from the start of the gesture.
                        zoomer.fingerSpacing = currentFingerSpacing;
                    }
                    break;
            }
        }
        return scaleDetected;
    }
}
