package io.prover.cameralib.camera2;

/**
 * Told when a video session is configured and its repeating request is set.
 */
public interface IVideoSessionStartedListener {
}
