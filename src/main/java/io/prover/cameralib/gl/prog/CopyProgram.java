/*
 * Stores a GL program handle with its position, texture and texture-coordinate locations.
 */
package io.prover.cameralib.gl.prog;

public class CopyProgram extends GlProgram {
    public int positionLocation;
    public int textureLocation;
    public int texCoordinateLocation;
}
