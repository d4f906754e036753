/*
 * Converts a display's Surface rotation constant into degrees.
 */
package io.prover.cameralib.camera2;

import android.view.Surface;

public class OrientationHelper {
    /**
     * Degrees for a Surface.ROTATION_* value (0..3); anything else counts as 0.
     */
    public static int getRotationAngle(int surfaceRotation) {
        // For example, Surface.ROTATION_270 gives 270, and ROTATION_0 falls through to the
        // default.
        switch (surfaceRotation) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }
}
