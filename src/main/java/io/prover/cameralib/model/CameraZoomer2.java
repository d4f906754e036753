/*
 * Keeps pinch-zoom state for a camera preview: a crop rectangle in sensor-array coordinates and a
 * zoom level. The constructor attaches a touch listener to the view. onPreviewStateChange arms the
 * zoomer with a camera config when preview starts, resetting the crop to the full array and the
 * level to 1, and clears the config when preview stops. setRectForZoom writes a crop scaled by the
 * zoom level into zoom. getFingerSpacing measures the distance between the first two pointers.
 */
package io.prover.cameralib.model;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import io.prover.cameralib.camera2.Camera2Config;

public class CameraZoomer2 {

    public final Context context;
    public final SetZoomCallback setZoomCallback;

    public float fingerSpacing = 0;
    /**
     * Set per preview start, scaled by screen density, so density 2 gives 0.005.
     */
    public float pinchSensitivity = 0;
    public Rect zoom = new Rect();
    public float zoomLevel;

    public Camera2Config cameraConfig;

    public CameraZoomer2(View touchEventView, SetZoomCallback setZoomCallback) {
        this.setZoomCallback = setZoomCallback;
        context = touchEventView.getContext();

        // Pinches set the zoom through setZoomCallback; touches are ignored until preview starts.
        touchEventView.setOnTouchListener(new PinchZoomTouchListener(this));
    }

    /**
     * The event must hold at least two pointers, because pointer index 1 is read.
     */
    public final float getFingerSpacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt((x * x) + (y * y));
    }

    public void onPreviewStateChange(boolean isActive, Camera2Config cameraConfig) {
        if (isActive && cameraConfig != null) {
            this.cameraConfig = cameraConfig;

            pinchSensitivity = 0.01f / context.getResources().getDisplayMetrics().density;
            zoom.set(cameraConfig.arraySize);

            //TODO: maybe restore previous state of zoom?
            zoomLevel = 1.0f;
        } else {
            // Only the config is cleared; crop, level and sensitivity keep their last values.
            this.cameraConfig = null;
        }
    }

    /**
     * For zoomLevel 2 on a 4000x3000 rect, ratio is 0.5, hScrop 2000 and vScrop 1500, giving a
     * crop from (1000,750) to (3000,2250). Coordinates start at 0,0, not at rect.left or rect.top.
     */
    public final void setRectForZoom(float zoomLevel, Rect rect) {
        float ratio = 1f / zoomLevel;
        int hScrop = rect.width() - Math.round(rect.width() * ratio);
        int vScrop = rect.height() - Math.round(rect.height() * ratio);

        zoom.left = hScrop / 2;
        zoom.top = vScrop / 2;
        zoom.right = rect.width() - zoom.left;
        zoom.bottom = rect.height() - zoom.top;
    }

    public interface SetZoomCallback {
        void setZoom(Rect zoom);
    }
}
