/*
 * Holds one camera device's per-session options (zoom crop, stabilization and flash, plus fields
 * for surfaces, session config and focal length) and writes them into a CaptureRequest.Builder.
 * Each method reads the public fields as they stand at the time of the call and copies them into
 * the builder it is given.
 */
package io.prover.cameralib.camera2;

import android.graphics.Rect;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.view.Surface;

import io.prover.cameralib.model.CameraSessionConfig;
import io.prover.cameralib.model.FlashMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings of the repeating request of one device's video session.
 */
public class CaptureSessionConfig {
    public final CameraDevice device;
    public final Camera2Config config;
    public final List<Surface> surfaces = new ArrayList<>();

    public CameraSessionConfig sessionConfig;
    public FlashMode flashMode;
    public boolean stabEnabled;
    public Rect digitalZoom;
    public Float focalLength;

    public CaptureSessionConfig(CameraDevice device, Camera2Config config) {
        this.device = device;
        this.config = config;
    }

    /**
     * A null zoom crops nothing: the whole active array is used.
     */
    public void setDigitalZoom(Rect zoom, CaptureRequest.Builder builder) {
        // The zoom is stored even without a builder; when a builder is given, it gets the crop at
        // once.
        digitalZoom = zoom;
        if (builder != null) {
            builder.set(CaptureRequest.SCALER_CROP_REGION, zoom != null ? zoom : config.arraySize);
        }
    }

    /**
     * Optical stabilization where the lens has it, digital otherwise.
     */
    public void configureStabilizationMode(CaptureRequest.Builder builder) {
        // There are three outcomes. Enabled with hardware stabilization turns optical on and
        // digital off. Enabled without it turns digital on. Disabled turns both off.
        boolean optical = stabEnabled && config.cameraInfo.hasHardwareStab;
        builder.set(CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE, stabEnabled && !optical
                ? CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE_ON : CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE_OFF);
        // The optical key is written only for lenses that have it.
        if (config.cameraInfo.hasHardwareStab) {
            builder.set(CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE, optical
                    ? CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE_ON : CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE_OFF);
        }
    }

    /**
     * Video has no single flash shot, so On lights the torch like Torch does.
     */
    public void applyFlashMode(CaptureRequest.Builder builder) {
        if (flashMode == FlashMode.Auto) {
            builder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH);
            // Auto lets auto-exposure fire the flash, so the manual flash is held off.
            builder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
        } else {
            builder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
            // Any other mode, null included, turns the flash off.
            builder.set(CaptureRequest.FLASH_MODE, flashMode == FlashMode.On || flashMode == FlashMode.Torch
                    ? CaptureRequest.FLASH_MODE_TORCH : CaptureRequest.FLASH_MODE_OFF);
        }
    }
}
