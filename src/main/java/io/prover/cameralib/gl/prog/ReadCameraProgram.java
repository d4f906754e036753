/*
 * Stores a program handle and the locations used to draw camera texture frames.
 */
package io.prover.cameralib.gl.prog;

public class ReadCameraProgram extends GlProgram {
    public int positionLocation;
    public int camTextureLocation;
    public int camTextureTransformLocation;
    public int camTexCoordinateLocation;
}
