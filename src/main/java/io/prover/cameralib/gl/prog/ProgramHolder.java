/*
 * Groups the camera-read and two texture-draw programs with a flag marking setup.
 */
package io.prover.cameralib.gl.prog;

public class ProgramHolder {
    public final ReadCameraProgram readCameraProgram = new ReadCameraProgram();
    public final CopyProgram drawTexture = new CopyProgram();
    public final CopyScaledProgram drawTextureScaled = new CopyScaledProgram();

    public boolean initialised = false;
}
