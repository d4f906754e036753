/*
 * Reads the characteristics of one camera id once, at construction, and keeps the values the video
 * code needs: the CameraInfo built from them, the target FPS ranges, the output sizes CameraInfo
 * reports, the sensor orientation and the active array rectangle. The constructor throws
 * CameraAccessException if the characteristics can't be read.
 */
package io.prover.cameralib.camera2;

import android.graphics.Rect;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.util.Range;

import io.prover.cameralib.CameraInfo;

import java.util.List;

/**
 * Static configuration of one camera, read once from its characteristics.
 */
public class Camera2Config {
    public final String cameraId;
    public final CameraInfo cameraInfo;
    public final Range<Integer>[] fpsRanges;
    /**
     * SurfaceTexture output sizes, larger area first.
     */
    public final List<Size> cameraPreviewResolutions;
    public final int sensorOrientation;
    public final Rect arraySize;

    public Camera2Config(CameraManager manager, String cameraId) throws CameraAccessException {
        this.cameraId = cameraId;
        CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraId);
        cameraInfo = new CameraInfo(cameraId, manager, characteristics);
        // Stored as returned, so it is null when the camera reports no ranges.
        fpsRanges = characteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
        cameraPreviewResolutions = cameraInfo.availableRecorderSizes;
        Integer orientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
        // A missing orientation counts as 0 degrees.
        sensorOrientation = orientation == null ? 0 : orientation;
        arraySize = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
    }
}
