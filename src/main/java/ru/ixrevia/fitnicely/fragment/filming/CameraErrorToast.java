/*
 * Shows a short toast with the camera error's message, using the context held by the CameraModel.
 */
package ru.ixrevia.fitnicely.fragment.filming;

import android.widget.Toast;

public final class CameraErrorToast {
    private final CameraModel cameraModel;

    public CameraErrorToast(CameraModel cameraModel) {
        this.cameraModel = cameraModel;
    }

    public final boolean onCameraError(Throwable t) {
        Toast.makeText(
            cameraModel.context,
            "Got camera error: " + t.getMessage(),
            Toast.LENGTH_SHORT
        ).show();
        // Returns false in every case, after the toast is shown.
        return false;
    }
}
