/*
 * Switches the preview to the preferred camera facing the other way. Front switches to back, and
 * any other facing switches to front. It stores the new camera in CameraModel.selectedCamera, then
 * restarts the preview with the current flash mode and a new output file.
 */
package ru.ixrevia.fitnicely.fragment.filming;

import android.hardware.camera2.CameraCharacteristics;
import android.view.View;

import io.prover.cameralib.CameraInfo;
import io.prover.cameralib.camera2.Camera2Config;
import io.prover.cameralib.camera2.CameraConfigs;
import io.prover.cameralib.camera2.Size;

public final class SwitchCameraClickListener implements View.OnClickListener {
    private final FilmingViewHolder holder;

    public SwitchCameraClickListener(FilmingViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onClick(View v) {
        CameraModel cameraModel = this.holder.model.cameraModel;
        CameraInfo cameraInfo = cameraModel.cameraControls.getSelectedCamera();
        // With no selected camera there is nothing to switch from, so the click does nothing.
        if (cameraInfo == null) {
            return;
        }
        // pick the preferred camera facing the other way
        Camera2Config config;
        CameraInfo newCameraInfo = null;
        // Front switches to back; any other facing switches to front.
        if (cameraInfo.facing == CameraCharacteristics.LENS_FACING_FRONT) {
            // getPreferredCamera may return null, for example when the device has no camera of
            // that facing; newCameraInfo then stays null.
            config = CameraConfigs.INSTANCE.getPreferredCamera(cameraModel.context, CameraCharacteristics.LENS_FACING_BACK);
            if (config != null) {
                newCameraInfo = config.cameraInfo;
            }
        } else {
            config = CameraConfigs.INSTANCE.getPreferredCamera(cameraModel.context, CameraCharacteristics.LENS_FACING_FRONT);
            if (config != null) {
                newCameraInfo = config.cameraInfo;
            }
        }
        // When no camera faces the other way, the current preview stays as it is.
        if (newCameraInfo == null) {
            return;
        }
        // Kept so that the preview comes back on this camera after the screen was left.
        cameraModel.selectedCamera = newCameraInfo;
        // A new output file is made on every switch, and the current write-permission request
        // setting is passed along with it.
        cameraModel.cameraControls.startPreview(
            newCameraInfo,
            Size.FullHD(),
            cameraModel.flashMode,
            cameraModel.makeOutputFile(),
            cameraModel.requestWritePermissions
        );
    }
}
