/*
 * Holds a 4x4 scale matrix that either fits or crops the video into the preview according to their
 * aspect ratios.
 */
package io.prover.cameralib.gl;

import android.opengl.Matrix;

import io.prover.cameralib.camera2.Size;

public class PreviewMatrixHolder {
    public final float matrix[] = new float[16];

    /**
     * 0 - the video is scaled down to fit the preview, otherwise it is scaled up and cropped
     */
    public int cameraScaleMode = 1;
    public float xScale = 1;
    public float yScale = 1;

    public Size previewSize;
    public Size videoSize;

    public PreviewMatrixHolder() {
        Matrix.setIdentityM(matrix, 0);
    }

    /**
     * Does nothing until both sizes are set. Example with ratio 1.78 for the video and 1.33 for
     * the preview: mode 0 sets yScale to 0.75, mode 1 sets xScale to about 1.33, and the other
     * scale stays 1.
     */
    public final void updateMatrix() {
        if (videoSize != null && previewSize != null) {
            float videoRatio = videoSize.ratio;
            float previewRatio = previewSize.ratio;
            xScale = 1;
            yScale = 1;

            if (cameraScaleMode == 0) {
                if (videoRatio > previewRatio) {
                    yScale = previewRatio / videoRatio;
                } else {
                    xScale = videoRatio / previewRatio;
                }
            } else {
                if (videoRatio > previewRatio) {
                    xScale = videoRatio / previewRatio;
                } else {
                    yScale = previewRatio / videoRatio;
                }
            }

            // The matrix is rebuilt from identity so that scales from earlier calls do not
            // compound.
            Matrix.setIdentityM(matrix, 0);
            Matrix.scaleM(matrix, 0, xScale, yScale, 1);
        }
    }
}
