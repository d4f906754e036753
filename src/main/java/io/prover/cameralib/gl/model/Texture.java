package io.prover.cameralib.gl.model;

/**
 * A texture name, and the pool it came from if any.
 */
public class Texture {
    /**
     * GL never generates name 0, so 0 can stand for no texture yet.
     */
    public int texId;
    public GlTextures textures;
}
