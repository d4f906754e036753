package io.prover.cameralib.model.command;

import io.prover.cameralib.view.ISurfacesHolder;

/**
 * Holds the command for renderer size changes; nothing needs the new size yet.
 */
public final class RendererSizeChangedListener implements ISurfacesHolder.OnRendererSizeChangedListener {
    public final RegisterControlsCallbacksCommand command;

    public RendererSizeChangedListener(RegisterControlsCallbacksCommand registerControlsCallbacksCommand) {
        this.command = registerControlsCallbacksCommand;
    }

    @Override
    public void onSizeChanged(int newWidth, int newHeight) {
    }
}
