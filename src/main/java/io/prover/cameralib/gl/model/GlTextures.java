package io.prover.cameralib.gl.model;

import java.util.ArrayDeque;
import java.util.Queue;

/**
 * A fixed pool of texture names made together and deleted together.
 */
public class GlTextures {
    /**
     * The pool is fixed at 16 names.
     */
    public final int[] textureNames = new int[16];
    public final Queue<Integer> availableTextures = new ArrayDeque<>();
    public boolean initialised;
}
