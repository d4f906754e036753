package io.prover.cameralib.gl.basic;

import android.content.Context;

import io.prover.cameralib.gl.CameraRendererBase;
import io.prover.cameralib.gl.RenderHandler;

/**
 * The renderer with the base drawing and the plain message handler.
 */
public class BasicCameraRenderer extends CameraRendererBase {
    public BasicCameraRenderer(Context context) {
        super(context);
    }

    @Override
    public RenderHandler createRenderHandler() {
        // Each call returns a new handler bound to this renderer.
        return new RenderHandler<>(this);
    }
}
