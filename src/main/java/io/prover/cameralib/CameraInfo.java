/*
 * Reads a camera's CameraCharacteristics once, in the constructor, and keeps the derived facts in
 * final fields. These are facing, recorder sizes sorted by area, stabilisation modes, the largest
 * focal length, the digital zoom limit, a logical multi-camera flag and the timestamp source. A
 * second lookup through CameraManager checks the hardware level and, when that check is false, the
 * minimum focus distance. Failures there are logged and leave defaults. Identity rests on the
 * camera id alone.
 */
package io.prover.cameralib;

import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Build;
import android.util.Log;

import io.prover.cameralib.camera2.Size;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Class holding information about a camera.
 */
public class CameraInfo {
    /**
     * The only key used by equals and hashCode.
     */
    public final String cameraId;
    public final int facing; //0 = LENS_FACING_FRONT, 1 = LENS_FACING_BACK
    public final boolean hasHardwareStab;
    /**
     * Raw CONTROL_AVAILABLE_VIDEO_STABILIZATION_MODES array; null when the key is absent.
     */
    public final int[] videoStabModes;
    public final float maxFocalLength;
    public final float[] focalLengths;
    public final boolean isCompositeCamera;
    public final int[] oismodes;
    /**
     * Unmodifiable, and ordered by Size.CameraAreaComparator.
     */
    public final List<Size> availableRecorderSizes;
    public final float maxDigitalZoom;
    public final int timeSource;


    /**
     * Most values come from the characteristics passed in. cManager is used only to look up the
     * same id again, for the hardware level and the focus distance.
     */
    public CameraInfo(String cameraId, CameraManager cManager, CameraCharacteristics characteristics) {
        this.cameraId = cameraId;
        Integer lensFacing = characteristics.get(CameraCharacteristics.LENS_FACING);
        // -1 when the key is missing.
        this.facing = lensFacing == null ? -1 : lensFacing.intValue();

        Boolean flash_available = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
        if(flash_available != null && flash_available) {

        }
        StreamConfigurationMap streamConfiguration =  characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);

        // SurfaceTexture output sizes serve as the recorder size list, converted to the library's
        // Size type.
        android.util.Size[] videoSizesRaw = streamConfiguration
                .getOutputSizes(SurfaceTexture.class);
        List<Size> availableRecorderSizes = new ArrayList<>();
        for (android.util.Size s : videoSizesRaw) {
            availableRecorderSizes.add(new Size(s.getWidth(), s.getHeight()));
        }
        Collections.sort(availableRecorderSizes, new Size.CameraAreaComparator());
        this.availableRecorderSizes = Collections.unmodifiableList(availableRecorderSizes);


        oismodes = characteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_OPTICAL_STABILIZATION);
        // True only when more than one OIS mode is listed, for example {OFF, ON}. A single entry
        // or null gives false.
        hasHardwareStab = oismodes != null && oismodes.length > 1;
        videoStabModes = characteristics.get(CameraCharacteristics.CONTROL_AVAILABLE_VIDEO_STABILIZATION_MODES);
        focalLengths = characteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS);
        // Largest listed focal length: for example, {4.2, 6.0} gives 6.0. Null or empty gives 0.
        if(focalLengths == null || focalLengths.length == 0){
            maxFocalLength = 0;
        }
        else {
            float maxLen = focalLengths[0];
            for(int i = 1; i < focalLengths.length; i++){
                if(maxLen < focalLengths[i]){
                    maxLen = focalLengths[i];
                }
            }
            maxFocalLength = maxLen;
        }

        Float maxZoom = characteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
        // 1 when the key is absent, meaning no digital zoom.
        maxDigitalZoom = maxZoom == null ? 1 : maxZoom.floatValue();

        boolean composite = false;
        // The logical multi-camera capability is checked only from API 28 (P); earlier devices
        // report false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            int[] capabilities = characteristics.get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES);
            if(capabilities != null) {
                for (int cap : capabilities) {
                    if (CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_LOGICAL_MULTI_CAMERA == cap) {
                        composite = true;
                        break;
                    }
                }
            }
        }
        isCompositeCamera = composite;

        Integer timestampSource = characteristics.get(CameraCharacteristics.SENSOR_INFO_TIMESTAMP_SOURCE);
        // A missing key falls back to SENSOR_INFO_TIMESTAMP_SOURCE_UNKNOWN.
        this.timeSource = timestampSource == null ? CameraMetadata.SENSOR_INFO_TIMESTAMP_SOURCE_UNKNOWN : timestampSource;

        boolean isHardwareLevelSupported = false;
        CameraCharacteristics props;
        try {
            props = cManager.getCameraCharacteristics(this.cameraId);

            // With LEGACY (2) as the required level, a LEGACY device passes by equality. Every
            // other level is compared numerically: LEVEL_3 (3) passes, while FULL (1) and LIMITED
            // (0) do not.
            int requiredLevel = CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY;
            // Auto-unboxing throws if the key is null; the catch below then leaves
            // isHardwareLevelSupported false.
            int deviceLevel = props.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);


            // Logging only; no field depends on this switch.
            switch (deviceLevel) {
                case CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_FULL:
                    Log.d("VideoRecorderLib", "Camera support level: INFO_SUPPORTED_HARDWARE_LEVEL_FULL");
                    break;
                case CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY:
                    Log.d("VideoRecorderLib", "Camera support level: INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY");
                    break;
                case CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED:
                    Log.d("VideoRecorderLib", "Camera support level: INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED");
                    break;
                case CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_3:
                    Log.d("VideoRecorderLib", "Camera support level: INFO_SUPPORTED_HARDWARE_LEVEL_3");
                    break;
                default:
                    Log.d("VideoRecorderLib", "Unknown INFO_SUPPORTED_HARDWARE_LEVEL: " + deviceLevel);
                    break;
            }


            // deviceLevel is not LEGACY, can use numerical sort
            isHardwareLevelSupported = deviceLevel == CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY ? requiredLevel
                    == deviceLevel : requiredLevel <= deviceLevel;
        } catch (Exception ex) {
            // A failure in the lookup or in the unboxing keeps the flag false.
            Log.e("VideoRecorderLib", "isHardwareLevelSupported Error", ex);
        }

        float minimumLens = 0;

        // The minimum focus distance is read only when the level check is false or threw, again
        // through cManager. A null value or a failed lookup counts as 0.
        if(!isHardwareLevelSupported) {
            Float minFocDist;
            try {
                props = cManager.getCameraCharacteristics(this.cameraId);
                minFocDist = props.get(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE);
            } catch (Exception ex) {
                Log.e("VideoRecorderLib", "isHardwareLevelSupported Error", ex);
                minFocDist = null;
            }


            minimumLens = minFocDist != null ? minFocDist : 0;
            if(minimumLens > 0){

            }
        }


    }


    public String getCameraId() {
        return cameraId;
    }

    /**
     * Two infos with the same id are equal whatever their other values, which matches hashCode.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CameraInfo)) return false;
        CameraInfo camera = (CameraInfo) o;
        return cameraId.equals(camera.cameraId);
    }

    @Override
    public int hashCode() {
        return cameraId.hashCode();
    }

    /**
     * Shows only the id, facing, stabilisation, max focal length and composite flag.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("Camera{");
        sb.append("id='").append(cameraId).append('\'');
        sb.append(", facing=").append(facing);
        sb.append(", hardwareStab=").append(hasHardwareStab);
        sb.append(", maxFocalLength=").append(maxFocalLength);
        sb.append(", composite=").append(isCompositeCamera);
        sb.append('}');
        return sb.toString();
    }
}
