package io.prover.cameralib.gl.model;

import android.opengl.GLES20;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * A quad covering the whole viewport, two coordinates per vertex; the renderer fills the buffers.
 */
public class GlTexturedFinalShape2D {
    /**
     * Two triangles share the 0–2 diagonal and together cover the quad.
     */
    public final short[] drawOrder = {0, 1, 2, 0, 2, 3};
    public final float[] vertices = {-1, 1, -1, -1, 1, -1, 1, 1};
    /**
     * Pairs line up with vertices, so top-left (-1, 1) samples (0, 1).
     */
    public final float[] textureCoords = {0, 1, 0, 0, 1, 0, 1, 1};

    public ShortBuffer drawListBuffer;
    public FloatBuffer vertexBuffer;
    public FloatBuffer textureBuffer;

    /**
     * The caller disables both attribute arrays after drawing.
     */
    public void bindCoordinates(int texCoordinateLocation, int positionLocation) {
        GLES20.glEnableVertexAttribArray(positionLocation);
        // Stride 8 is 2 floats of 4 bytes, so the pairs are tightly packed.
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 8, vertexBuffer);
        GLES20.glEnableVertexAttribArray(texCoordinateLocation);
        GLES20.glVertexAttribPointer(texCoordinateLocation, 2, GLES20.GL_FLOAT, false, 8, textureBuffer);
    }

    public void draw() {
        // Six indices make the two triangles of drawOrder.
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, drawOrder.length, GLES20.GL_UNSIGNED_SHORT, drawListBuffer);
    }
}
