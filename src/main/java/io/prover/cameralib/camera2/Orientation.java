/*
 * Whether a size is wider than tall; squares count as Portrait.
 */
package io.prover.cameralib.camera2;

public enum Orientation {
    Landscape,
    Portrait
}
