package io.prover.cameralib.model;

public class TimeInfo {
    public final long timestampMs;

    /**
     * Only nowMs is stored; systemTime and timeSource are not kept.
     */
    public TimeInfo(long systemTime, int timeSource, long nowMs) {
        timestampMs = nowMs;
    }

    public long getTimestampMs() {
        return timestampMs;
    }
}
