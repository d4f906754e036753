package io.prover.cameralib.view;

import io.prover.cameralib.camera2.Size;
import io.prover.cameralib.model.SurfaceTextureHolder;

/**
 * A view whose texture already exists never reports it again, so a holder made for it later is
 * made ready here.
 */
public final class PreviewViewPostRunnable implements Runnable {
    public final SurfacesHolderBase holder;
    public final AutoFitTextureView previewView;

    public PreviewViewPostRunnable(SurfacesHolderBase holder, AutoFitTextureView previewView) {
        this.holder = holder;
        this.previewView = previewView;
    }

    @Override
    public void run() {
        SurfaceTextureHolder<AutoFitTextureView> output = holder.screenOutput;
        // A run after the normal ready callback, or for a holder moved to another view, changes
        // nothing and reports nothing twice.
        if (output != null && output.textureView == previewView && previewView.isAvailable() && !output.textureReady) {
            // Takes the view's current layout size, as no size callback came.
            output.size = new Size(previewView.getWidth(), previewView.getHeight());
            output.textureReady = true;
            output.onSurfaceTextureReadyListener.onSurfaceTextureReady(output);
        }
    }
}
