/*
 * Stores a GL program handle with copy locations plus a transform location.
 */
package io.prover.cameralib.gl.prog;

public class CopyScaledProgram extends GlProgram {
    public int positionLocation;
    public int textureLocation;
    public int texCoordinateLocation;

    public int transformLocation;
}
