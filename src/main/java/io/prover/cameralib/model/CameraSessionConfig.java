/*
 * Chooses the camera recording size, the preview size and the rotation values for a capture
 * session. It works from the camera's supported sizes, a requested video size, a frame size and
 * the display rotation. The first constructor picks a recorder size, then a preview size matching
 * it, then derives the orientation hint and flips the video and preview sizes to fit. The second
 * constructor reuses an existing config for a new screen rotation and flips the sizes on a quarter
 * turn. equals and hashCode leave out camera2Config and screenRotationAngle.
 */
package io.prover.cameralib.model;

import android.util.Log;

import io.prover.cameralib.camera2.Camera2Config;
import io.prover.cameralib.camera2.Camera2Util;
import io.prover.cameralib.camera2.Orientation;
import io.prover.cameralib.camera2.OrientationHelper;
import io.prover.cameralib.camera2.Size;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.ixrevia.fitnicely.util.FragmentDisplayRotationProvider;

public class CameraSessionConfig {
    public final Camera2Config camera2Config;
    public final Size cameraVideoSize;
    public final Size videoSize;
    public final int sensorOrientation;
    public final int screenRotation;
    public final int screenRotationAngle;
    public final int orientationHint;
    public final Size previewSize;

    /**
     * supportedVideoSize and frameSize may come in either orientation; matching ignores
     * orientation, and frameSize is turned to match the chosen video size.
     */
    public CameraSessionConfig(Camera2Config camera2Config, FragmentDisplayRotationProvider displayRotationProvider, Size supportedVideoSize, Size frameSize) {
        this.camera2Config = camera2Config;

        // look for a recorder size equal to the requested one, ignoring orientation
        List<Size> availableRecorderSizes = camera2Config.cameraInfo.availableRecorderSizes;
        Size compatibleVideoSize = null;
        if (supportedVideoSize != null) {
            for (Size size : availableRecorderSizes) {
                // Matches by identity, or by the same long and short sides, so a request for
                // 1080x1920 matches a recorder size of 1920x1080.
                if (supportedVideoSize == size || (size != null
                        && Math.max(supportedVideoSize.width, supportedVideoSize.height) == Math.max(size.width, size.height)
                        && Math.min(supportedVideoSize.width, supportedVideoSize.height) == Math.min(size.width, size.height))) {
                    compatibleVideoSize = size;
                    break;
                }
            }
        }
        if (compatibleVideoSize == null) {
            // otherwise take the first size, in comparator order, that fits within the requested one
            List<Size> sortedSizes = new ArrayList<>(availableRecorderSizes);
            // Sorting a copy leaves the camera info list in its own order.
            Collections.sort(sortedSizes, new Size.CameraAreaComparator());
            // Both sides of each candidate are compared with the requested longer side; for
            // example, a 1280x720 request gives maxSide 1280, so 1280x960 also fits.
            int maxSide = Math.max(supportedVideoSize.width, supportedVideoSize.height);
            for (Size size : sortedSizes) {
                if (size.width <= maxSide && size.height <= maxSide) {
                    compatibleVideoSize = size;
                    break;
                }
            }
            // If no size fits, the last size in comparator order is used; an empty recorder size
            // list would throw here.
            if (compatibleVideoSize == null) {
                compatibleVideoSize = sortedSizes.get(sortedSizes.size() - 1);
            }
        }
        this.cameraVideoSize = compatibleVideoSize;

        List<Size> cameraPreviewResolutions = camera2Config.cameraPreviewResolutions;
        Orientation cameraVideoOrientation = cameraVideoSize.getOrientation();
        // The frame size is turned to the camera video size's orientation so the side-by-side
        // comparisons below line up.
        if (frameSize.getOrientation() != cameraVideoOrientation) {
            frameSize = frameSize.flip();
        }
        Size bestPreviewSize = null;
        // If the frame is at least as large as the video, the video size itself becomes the
        // preview when offered. Otherwise the frame target shrinks to the video size for the
        // search below.
        if (frameSize.width >= cameraVideoSize.width && frameSize.height >= cameraVideoSize.height) {
            if (cameraPreviewResolutions.contains(cameraVideoSize)) {
                bestPreviewSize = cameraVideoSize;
            } else {
                frameSize = cameraVideoSize;
            }
        }
        if (bestPreviewSize == null) {
            // smallest preview of at least 70% of the frame size with the video's aspect ratio
            Size minSize = new Size((int) (frameSize.width * 0.7f), (int) (frameSize.height * 0.7f));
            List<Size> candidates = new ArrayList<>();
            for (Size option : cameraPreviewResolutions) {
                if (option.width >= minSize.width && option.height >= minSize.height
                        && Math.abs((float) option.width / option.height - cameraVideoSize.ratio) < 0.1f) {
                    candidates.add(option);
                }
            }
            if (candidates.size() > 0) {
                // Takes the minimum candidate under Camera2Util.CompareSizesByArea.
                bestPreviewSize = Collections.min(candidates, new Camera2Util.CompareSizesByArea());
            } else {
                Log.e("VideoRecorderLib", "Couldn't find any suitable preview size");
                // As a last resort, the first preview resolution is used whatever its size or
                // ratio.
                bestPreviewSize = cameraPreviewResolutions.get(0);
            }
        }

        sensorOrientation = camera2Config.sensorOrientation;

        screenRotation = displayRotationProvider.getDisplayRotation();
        // Adding 360 keeps the value non-negative before the modulo. Sensor 90 with rotation 1
        // gives (90+360-90)%360 = 0, and with rotation 0 it gives 90.
        orientationHint = (camera2Config.sensorOrientation + 360 - screenRotation * 90) % 360;
        screenRotationAngle = OrientationHelper.getRotationAngle(screenRotation);

        // A hint of 0 or 180 keeps the camera's frame orientation; a hint of 90 or 270 swaps the
        // sides, so with hint 90 a 1920x1080 camera size becomes a 1080x1920 video.
        if (orientationHint % 180 == 0) {
            videoSize = this.cameraVideoSize;
        } else {
            videoSize = this.cameraVideoSize.flip();
        }

        Orientation vso = videoSize.getOrientation();
        // The preview is turned to the final video orientation, whichever orientation it was
        // chosen in.
        if (bestPreviewSize.getOrientation() == vso) {
            this.previewSize = bestPreviewSize;
        } else {
            this.previewSize = bestPreviewSize.flip();
        }
    }

    /**
     * Equal values count as equal even across different camera2Config objects, because that field
     * and screenRotationAngle are not compared.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CameraSessionConfig)) return false;

        CameraSessionConfig that = (CameraSessionConfig) o;

        if (sensorOrientation != that.sensorOrientation) return false;
        if (screenRotation != that.screenRotation) return false;
        if (orientationHint != that.orientationHint) return false;
        if (!cameraVideoSize.equals(that.cameraVideoSize)) return false;
        if (!videoSize.equals(that.videoSize)) return false;
        return previewSize.equals(that.previewSize);
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, keeping the two consistent.
        int result = cameraVideoSize.hashCode();
        result = 31 * result + videoSize.hashCode();
        result = 31 * result + previewSize.hashCode();
        result = 31 * result + sensorOrientation;
        result = 31 * result + screenRotation;
        result = 31 * result + orientationHint;
        return result;
    }

    /**
     * The sizes are not chosen again, only flipped when the old and new screen angles differ by a
     * quarter turn; the orientation hint is worked out afresh.
     */
    public CameraSessionConfig(CameraSessionConfig other, int screenRotation) {
        this.camera2Config = other.camera2Config;
        this.cameraVideoSize = other.cameraVideoSize;
        this.sensorOrientation = other.sensorOrientation;

        this.screenRotation = screenRotation;
        this.screenRotationAngle = OrientationHelper.getRotationAngle(screenRotation);
        this.orientationHint = (camera2Config.sensorOrientation + 360 - screenRotation * 90) % 360;

        // For angles 0 then 90 this gives (0-90+360)%360 = 270, so both sizes flip. For 90 then
        // 270 it gives 180, so they stay as they are.
        int dirDiff = (other.screenRotationAngle - this.screenRotationAngle + 360) % 360;
        if (dirDiff % 180 == 0) {
            this.videoSize = other.videoSize;
            this.previewSize = other.previewSize;
        } else {
            this.videoSize = other.videoSize.flip();
            this.previewSize = other.previewSize.flip();
        }
    }
}
