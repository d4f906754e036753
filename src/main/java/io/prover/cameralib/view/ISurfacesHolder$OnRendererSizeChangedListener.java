package io.prover.cameralib.view;

/**
 * Listener type for renderer size changes; it declares no methods.
 */
public interface ISurfacesHolder$OnRendererSizeChangedListener {
}
