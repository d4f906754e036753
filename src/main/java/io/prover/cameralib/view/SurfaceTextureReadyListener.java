/*
 * Listener that points a running renderer at the preview view's texture once that texture exists.
 */
package io.prover.cameralib.view;

import io.prover.cameralib.gl.RenderHandler;
import io.prover.cameralib.model.SurfaceTextureHolder;

/**
 * Once the preview view's texture exists, a running renderer starts drawing to it.
 */
public final class SurfaceTextureReadyListener implements SurfaceTextureHolder.OnSurfaceTextureReadyListener {
    public final SurfacesHolderBase holder;

    public SurfaceTextureReadyListener(SurfacesHolderBase holder) {
        this.holder = holder;
    }

    @Override
    public void onSurfaceTextureReady(SurfaceTextureHolder output) {
        RenderHandler handler = holder.renderHandler();
        // Skipped when no renderer runs or screen rendering is off; StartPreviewCommand sets the
        // screen target itself when the texture is already ready.
        if (handler != null && holder.renderToScreen && output == holder.screenOutput) {
            handler.setScreenTarger(output);
        }
    }
}
