/*
 * Draws a full-viewport quad that samples one texture: either the camera's external texture
 * through a combined matrix, or a plain 2D texture. Both draw methods use texture unit 0 and bind
 * the quad's attributes through texturedRect before drawing. Afterwards they disable those
 * attributes and unbind the program and the texture, so the next draw starts from that state.
 * Calls need a thread with a current GL context.
 */
package io.prover.cameralib.gl.model;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;

import io.prover.cameralib.gl.prog.CopyProgram;
import io.prover.cameralib.gl.prog.ProgramHolder;
import io.prover.cameralib.gl.prog.ReadCameraProgram;

/**
 * Draws a texture over the current viewport with one of the holder's programs.
 */
public class CopyTask {
    public final ProgramHolder programHolder;
    public final GlTexturedFinalShape2D texturedRect = new GlTexturedFinalShape2D();
    /**
     * Scratch result of the matrix product, overwritten on every camera draw.
     */
    public final float[] cameraMatrix = new float[16];

    public CopyTask(ProgramHolder programHolder) {
        this.programHolder = programHolder;
    }

    /**
     * The camera image, through the camera's transform and then the screen rotation.
     */
    public void draw(CameraTexture texture) {
        ReadCameraProgram program = programHolder.readCameraProgram;
        // multiplyMM stores transform × rotation, so a texture coordinate is turned by
        // rotationMatrix first and then mapped by the camera's own transform.
        Matrix.multiplyMM(cameraMatrix, 0, texture.mCameraTransformMatrix, 0, texture.rotationMatrix, 0);
        GLES20.glUseProgram(program.programName);
        GLES20.glUniformMatrix4fv(program.camTextureTransformLocation, 1, false, cameraMatrix, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture.texId);
        // The sampler reads unit 0, the unit made active two lines up.
        GLES20.glUniform1i(program.camTextureLocation, 0);
        texturedRect.bindCoordinates(program.camTexCoordinateLocation, program.positionLocation);
        texturedRect.draw();
        // Disabled here because bindCoordinates enables both arrays and leaves them on.
        GLES20.glDisableVertexAttribArray(program.camTexCoordinateLocation);
        GLES20.glDisableVertexAttribArray(program.positionLocation);
        GLES20.glUseProgram(0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
    }

    /**
     * A 2D texture copied one to one.
     */
    public void draw(Texture texture) {
        CopyProgram program = programHolder.drawTexture;
        GLES20.glUseProgram(program.programName);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture.texId);
        GLES20.glUniform1i(program.textureLocation, 0);
        texturedRect.bindCoordinates(program.texCoordinateLocation, program.positionLocation);
        texturedRect.draw();
        GLES20.glDisableVertexAttribArray(program.texCoordinateLocation);
        GLES20.glDisableVertexAttribArray(program.positionLocation);
        GLES20.glUseProgram(0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }
}
