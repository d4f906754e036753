/*
 * Runnable holding an FPS listener and a float value; running it checks that the listener is
 * non-null and throws NullPointerException if it is not.
 */
package io.prover.cameralib.gl;

import io.prover.cameralib.ICameraControls2;

import java.util.Objects;

public final class CameraRendererBaseFpsRunnable implements Runnable { 

    @Override
    public final void run() {
        Objects.requireNonNull(listener);
    }

    public final ICameraControls2.FpsListener listener;
    public final float value;

    public CameraRendererBaseFpsRunnable(ICameraControls2.FpsListener listener, float value) {
        this.listener = listener;
        this.value = value;
    }
}
