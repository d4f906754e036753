/*
 * A type with no methods that recorder outputs take and return.
 */
package io.prover.cameralib.model;

public interface IVideoRecorderReleasedCallback {
}
