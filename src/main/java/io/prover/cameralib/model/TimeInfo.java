package io.prover.cameralib.model;

public class TimeInfo {
    public final long timestampMs;

    /**
     * Only nowMs is stored; systemTime and i are not kept.
     */
    public TimeInfo(long systemTime, int i, long nowMs) {
        timestampMs = nowMs;
    }

    public long getTimestampMs() {
        return timestampMs;
    }
}
