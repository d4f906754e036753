package io.prover.cameralib.gl.model;

import android.opengl.GLES20;
import android.opengl.GLES30;

import io.prover.cameralib.camera2.Size;
import io.prover.cameralib.gl.lib.WindowSurface;

/**
 * A framebuffer drawing into a 2D texture; size stays null until initForSize.
 */
public class TextureFBO extends Texture {
    /**
     * 0 until the first initForSize, and again after releaseFBO.
     */
    public int name;
    public Size size;

    public TextureFBO(int texId) {
        this.texId = texId;
    }

    /**
     * (Re)allocates the texture for the size and attaches it. Every caller passes 3 as the second
     * argument; it is not used.
     */
    public void initForSize(Size size, int x) {
        // The framebuffer is made before the size check, so a call after releaseFBO always gets a
        // new one.
        if (name == 0) {
            int[] names = new int[1];
            GLES20.glGenFramebuffers(1, names, 0);
            name = names[0];
        }
        // On the first call this.size is null, so the texture is always allocated. For an equal
        // size nothing is reallocated and the texture keeps its contents.
        if (size.equals(this.size)) {
            return;
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texId);
        // Null data gives storage with undefined contents.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, size.width, size.height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        // Without mipmaps, the default mipmap min filter would leave the texture incomplete.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        // Clamping lets ES 2 sample textures whose sides are not powers of two.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, name);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, texId, 0);
        int status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
        // Both are unbound before any throw, so a failure does not leave this FBO bound.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        if (status != GLES20.GL_FRAMEBUFFER_COMPLETE) {
            throw new RuntimeException("framebuffer incomplete: 0x" + Integer.toHexString(status));
        }
        // Set only after the completeness check, so a size that failed is tried again on the next
        // call.
        this.size = size;
    }

    /**
     * Deletes the framebuffer; the texture name goes back to its owner.
     */
    public void releaseFBO() {
        if (name != 0) {
            GLES20.glDeleteFramebuffers(1, new int[]{name}, 0);
        }
        name = 0;
        // Cleared so the next initForSize reallocates the texture.
        size = null;
    }

    /**
     * With this FBO bound for reading, copies it scaled into the target, which is left current.
     */
    public void blitBltToSurface(WindowSurface target, int width, int height) {
        target.makeCurrent();
        // Needs GLES 3 and a size already set by initForSize. The source is the whole FBO,
        // stretched with linear filtering to width × height.
        GLES30.glBlitFramebuffer(0, 0, size.width, size.height, 0, 0, width, height,
                GLES20.GL_COLOR_BUFFER_BIT, GLES20.GL_LINEAR);
    }
}
