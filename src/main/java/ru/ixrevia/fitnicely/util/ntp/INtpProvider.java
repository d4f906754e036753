/*
 * Contract for a clock-offset estimate: offset, conversion, reference tick, round trip, freshness.
 */
package ru.ixrevia.fitnicely.util.ntp;

public interface INtpProvider {
    long getClockOffset();
    long getNtpTimeForTimestamp(long rawTimestamp);

    long getNtpTimeReference();

    long getRoundTripTime();
    boolean isStillActual();
}
