package io.prover.cameralib.model.command;

import io.prover.cameralib.view.ISurfacesHolder$OnRendererSizeChangedListener;

/**
 * Holds the command for renderer size changes; no body is shown.
 */
public final class RendererSizeChangedListener implements ISurfacesHolder$OnRendererSizeChangedListener {
    public final RegisterControlsCallbacksCommand command;

    public RendererSizeChangedListener(RegisterControlsCallbacksCommand registerControlsCallbacksCommand) {
        this.command = registerControlsCallbacksCommand;
    }
}
