package io.prover.cameralib.gl;

/**
 * Holds the timestamp fix mode and camera time source, both set by message 3.
 */
public class TimestampFixer {
    /**
     * Timestamp fix mode, 0 by default.
     */
    public int mode = 0;

    public int cameraTimeSource;
}
