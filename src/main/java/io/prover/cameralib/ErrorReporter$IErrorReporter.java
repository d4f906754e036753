package io.prover.cameralib;

/**
 * Marker interface with no members.
 */
public interface ErrorReporter$IErrorReporter {
}
