/*
 * Holds frame-rate measurement state: a timestamp buffer sized by the first constructor argument,
 * a per-second fps history sized by the second, and cursors into both.
 */
package io.prover.cameralib.util;

public class FrameRateCounter {
    public long[] frameTimes;
    public float[] fpsHistory;
    public int pos = 0, historyPos = 0;
    public int totalSec;
    /**
     * Starts at construction time, in milliseconds since the Epoch.
     */
    public long lastReportTime = System.currentTimeMillis();

    public FrameRateCounter(
            int historyPeriod, int avgPeriodSec
    ) {
        frameTimes = new long[historyPeriod];
        fpsHistory = new float[avgPeriodSec];
    }
}
