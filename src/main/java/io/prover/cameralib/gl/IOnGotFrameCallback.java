package io.prover.cameralib.gl;

/**
 * Marker interface with no methods.
 */
public interface IOnGotFrameCallback {
}
