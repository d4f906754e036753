/*
 * Helpers for the camera2 code; here there is only an area comparator.
 */
package io.prover.cameralib.camera2;

import java.util.Comparator;

public class Camera2Util {
    /**
     * Smaller area first.
     */
    public static class CompareSizesByArea implements Comparator<Size> {
        @Override
        public int compare(Size a, Size b) {
            // The long product avoids int overflow on huge sizes.
            return Long.compare((long) a.width * a.height, (long) b.width * b.height);
        }
    }
}
