package io.prover.cameralib.camera2;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.util.Log;

import io.prover.cameralib.model.VideoCapabilitiesHelper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide cache of camera configs by camera id, and the device's encoder capabilities.
 */
public class CameraConfigs {
    /**
     * One cache for the whole process.
     */
    public static final CameraConfigs INSTANCE = new CameraConfigs();

    public final Map<String, Camera2Config> configMap = new ConcurrentHashMap<>();
    public final VideoCapabilitiesHelper helper = new VideoCapabilitiesHelper();

    public Camera2Config getPreferredCamera(Context context, int facing) {
        return getPreferredCamera((CameraManager) context.getSystemService(Context.CAMERA_SERVICE), facing);
    }

    /**
     * The first camera, in the manager's order, with the given CameraCharacteristics.LENS_FACING_*
     * value; -1 takes any. Null when none matches.
     */
    public Camera2Config getPreferredCamera(CameraManager manager, int facing) {
        try {
            for (String cameraId : manager.getCameraIdList()) {
                Camera2Config config = getConfig(manager, cameraId);
                // Unreadable cameras give null and are skipped; the search goes on.
                if (config != null && (facing == -1 || config.cameraInfo.facing == facing)) {
                    return config;
                }
            }
        } catch (CameraAccessException e) {
            // A listing failure is logged, and the caller gets null as if no camera matched.
            Log.e("VideoRecorderLib", "getPreferredCamera: ", e);
        }
        return null;
    }

    /**
     * Builds and caches the config on a miss; null if the camera can't be read.
     */
    public Camera2Config getConfig(CameraManager manager, String cameraId) {
        Camera2Config config = configMap.get(cameraId);
        if (config == null) {
            // The lock makes one thread build each config. Cache hits never lock, and the second
            // lookup stops a waiting thread from building the config again.
            synchronized (this) {
                config = configMap.get(cameraId);
                if (config == null) {
                    try {
                        config = new Camera2Config(manager, cameraId);
                        configMap.put(cameraId, config);
                    } catch (Exception e) {
                        Log.e("VideoRecorderLib", "getConfig: ", e);
                    }
                }
            }
        }
        return config;
    }
}
