package io.prover.cameralib.camera2;

/**
 * Told when a video session could not be configured.
 */
public interface IVideoSessionFailedListener {
}
