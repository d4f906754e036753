package io.prover.cameralib.view;

import android.graphics.SurfaceTexture;

import io.prover.cameralib.gl.RenderHandler;
import io.prover.cameralib.model.SurfaceTextureHolder;

/**
 * The renderer lets go of the preview view's texture before the texture is released.
 */
public final class SurfaceTextureDestroyedListener implements SurfaceTextureHolder.OnSurfaceTextureDestroyedListener {
    public final SurfacesHolderBase holder;

    public SurfaceTextureDestroyedListener(SurfacesHolderBase holder) {
        this.holder = holder;
    }

    @Override
    public void onSurfaceTextureDestroyed(SurfaceTextureHolder output, SurfaceTexture texture) {
        // Null when no renderer is running.
        RenderHandler handler = holder.renderHandler();
        if (handler != null) {
            handler.setScreenTarger(null);
            // runs after the screen target is dropped on the render thread
            handler.post(texture::release);
        } else {
            // With no render handler there is no queue to wait behind, so the texture is released
            // here.
            texture.release();
        }
    }
}
