package io.prover.cameralib.gl.model;

import android.graphics.SurfaceTexture;
import android.opengl.Matrix;

/**
 * The external texture the camera draws into, with its transform and the screen rotation applied
 * on top of it.
 */
public class CameraTexture extends Texture {
    public SurfaceTexture mCameraInputTexture;
    public final float[] mCameraTransformMatrix = new float[16];
    public final float[] rotationMatrix = new float[16];

    public CameraTexture() {
        // Starts as identity, so a texture whose screen rotation is never set is drawn unturned.
        Matrix.setIdentityM(rotationMatrix, 0);
    }

    /**
     * Turns the texture coordinates by the screen rotation in degrees, around the texture's centre.
     * Needs no GL, so it may be called before the render thread starts.
     */
    public void setScreenRotation(int angle) {
        float[] matrix = new float[16];
        Matrix.setIdentityM(matrix, 0);
        // Read right to left on a coordinate: move the centre to the origin, turn, move back. At
        // 90 degrees (0,0) lands on (1,0).
        Matrix.translateM(matrix, 0, 0.5f, 0.5f, 0);
        Matrix.rotateM(matrix, 0, angle, 0, 0, 1);
        Matrix.translateM(matrix, 0, -0.5f, -0.5f, 0);
        System.arraycopy(matrix, 0, rotationMatrix, 0, 16);
    }
}
