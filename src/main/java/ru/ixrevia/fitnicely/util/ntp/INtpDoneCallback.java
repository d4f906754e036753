/*
 * Receives the clock-offset provider produced by TimeSync.getReady.
 */
package ru.ixrevia.fitnicely.util.ntp;

public interface INtpDoneCallback {
    void onNtpCallDone(INtpProvider provider);
}
