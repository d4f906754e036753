package io.prover.cameralib;

/**
 * Holds the app's crash reporter; while one is set, recorder creation failures are recorded.
 */
public class ErrorReporter {
    /**
     * Null until set; volatile, so a reporter set on any thread is seen.
     */
    public static volatile IErrorReporter sReporter;

    public static void setReporter(IErrorReporter reporter) {
        sReporter = reporter;
    }

    /**
     * Marker interface with no members.
     */
    public interface IErrorReporter {
    }
}
