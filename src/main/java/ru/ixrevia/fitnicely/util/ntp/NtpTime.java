/*
 * Parses one SNTP reply into a clock-offset sample. The server's three timestamps are decoded from
 * the 48-byte buffer and combined with the local send and receive times to give the offset and
 * round trip. The receive tick is kept as the sample's reference for expiry checks.
 */
package ru.ixrevia.fitnicely.util.ntp;

import android.os.SystemClock;

public class NtpTime implements INtpProvider {
    public final long mRoundTripTime;
    public final long mClockOffset;
    public final long localDelta;

    public final long requestTicks;
    public final long responseTicks;
    public final long responseTime;
    public final long originateTime;
    public final long receiveTime;
    public final long transmitTime;

    public final long mNtpTimeReference;

    public NtpTime(long requestTicks, long responseTicks, long requestTime, byte[] buffer) {
        localDelta = System.currentTimeMillis() - SystemClock.elapsedRealtime();

        this.requestTicks = requestTicks;
        this.responseTicks = responseTicks;
        // Local receive time is the send wall-clock time plus elapsed monotonic ticks, so it does
        // not depend on a second wall-clock reading.
        this.responseTime = requestTime + (responseTicks - requestTicks);

        this.originateTime = readTimeStamp(buffer, 24);
        this.receiveTime = readTimeStamp(buffer, 32);
        this.transmitTime = readTimeStamp(buffer, 40);
        // Server processing time is excluded: ticks 30 ms apart with receive 1100 and transmit
        // 1110 give 20.
        mRoundTripTime = responseTicks - requestTicks - (transmitTime - receiveTime);

        // Standard NTP offset: originate 1000, receive 1100, transmit 1110 and local receive 1030
        // give (100 + 80) / 2 = 90 ms to add to local time.
        mClockOffset = ((receiveTime - originateTime) + (transmitTime - responseTime)) / 2;
        this.mNtpTimeReference = responseTicks;
    }

    @Override
    public long getClockOffset() {
        return mClockOffset;
    }

    @Override
    public long getNtpTimeForTimestamp(long rawTimestamp) {
        return rawTimestamp + mClockOffset;
    }

    @Override
    public long getNtpTimeReference() {
        return mNtpTimeReference;
    }

    @Override
    public long getRoundTripTime() {
        return mRoundTripTime;
    }

    @Override
    public boolean isStillActual() {
        // Zero unless the wall clock moved relative to the monotonic clock since this sample was
        // parsed.
        long delta = Math.abs(System.currentTimeMillis() - SystemClock.elapsedRealtime() - this.localDelta);
        if (delta > 50) return false;
        return SystemClock.elapsedRealtime() - mNtpTimeReference < 60 * 60 * 1000;//1hour
    }

    public final long read32(byte[] buffer, int position) {
        byte b0 = buffer[position];
        byte b1 = buffer[position + 1];
        byte b2 = buffer[position + 2];
        byte b3 = buffer[position + 3];

        // convert signed bytes to unsigned values
        int i0 = ((b0 & 0x80) == 0x80 ? (b0 & 0x7F) + 0x80 : b0);
        int i1 = ((b1 & 0x80) == 0x80 ? (b1 & 0x7F) + 0x80 : b1);
        int i2 = ((b2 & 0x80) == 0x80 ? (b2 & 0x7F) + 0x80 : b2);
        int i3 = ((b3 & 0x80) == 0x80 ? (b3 & 0x7F) + 0x80 : b3);
        // Big-endian unsigned 32-bit value: bytes 00 00 01 02 give 258.
        return ((long) i0 << 24) + ((long) i1 << 16) + ((long) i2 << 8) + (long) i3;
    }

    public final long readTimeStamp(byte[] buffer, int pos) {
        long seconds = read32(buffer, pos);
        long fraction = read32(buffer, pos + 4);
        // NTP seconds count from 1900, so the 1900 to 1970 gap is subtracted; the 32-bit fraction
        // scales to milliseconds, so 0x80000000 gives 500.
        return ((seconds - 2208988800L) * 1000) + ((fraction * 1000L) / 0x100000000L);
    }

    @Override
    public String toString() {
        return "NtpTime{" +
                "mRoundTripTime=" + mRoundTripTime +
                ", mClockOffset=" + mClockOffset +
                ", localDelta=" + localDelta +
                ", requestTicks=" + requestTicks +
                ", responseTicks=" + responseTicks +
                ", responseTime=" + responseTime +
                ", originateTime=" + originateTime +
                ", receiveTime=" + receiveTime +
                ", transmitTime=" + transmitTime +
                '}';
    }
}
