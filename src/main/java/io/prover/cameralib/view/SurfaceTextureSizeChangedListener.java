/*
 * Listener that sends the preview view's new size as a message to the renderer's handler, then
 * passes it to the holder's size listener.
 */
package io.prover.cameralib.view;

import io.prover.cameralib.gl.RenderHandler;
import io.prover.cameralib.model.SurfaceTextureHolder;

/**
 * Passes the preview view's new size to the renderer and to the size listener.
 */
public final class SurfaceTextureSizeChangedListener implements SurfaceTextureHolder.OnSurfaceTextureSizeChangedListener {
    public final SurfacesHolderBase holder;

    public SurfaceTextureSizeChangedListener(SurfacesHolderBase holder) {
        this.holder = holder;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTextureHolder output, int width, int height) {
        RenderHandler handler = holder.renderHandler();
        // With no renderer the message is dropped, but the size listener is still told.
        if (handler != null) {
            // 6: preview size
            handler.sendMessage(handler.obtainMessage(6, width, height));
        }
        // Read once into a local, so the null check and the call see the same listener.
        ISurfacesHolder.OnRendererSizeChangedListener listener = holder.onRendererSizeChangedListener;
        if (listener != null) {
            listener.onSizeChanged(width, height);
        }
    }
}
