package ru.ixrevia.fitnicely.util.ntp;

import android.os.SystemClock;
import android.util.Log;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Objects;

/**
 * Each call performs one blocking UDP exchange; Android forbids this on the main thread.
 */
public class SNTPClient {
    public interface Listener {
    }

    public Listener listener;

    public SNTPClient(Listener listener) {
        this.listener = listener;
    }

    /**
     * Sends an SNTP request to the given host and processes the response.
     *
     * @param host    host name of the server.
     * @param timeout network timeout in milliseconds.
     * @return the parsed response, or null if the request failed.
     */
    public NtpTime requestTime(String host, int timeout) {
        DatagramSocket socket = null;

        try {
            socket = new DatagramSocket();
            // The timeout bounds receive; SocketTimeoutException lands in the catch and null is
            // returned.
            socket.setSoTimeout(timeout);
            InetAddress address = InetAddress.getByName(host);
            byte[] buffer = new byte[48];
            byte[] receiveBuffer = new byte[48];
            DatagramPacket request = new DatagramPacket(buffer, buffer.length, address, 123);
            DatagramPacket response = new DatagramPacket(receiveBuffer, receiveBuffer.length);

            // first header byte: leap indicator 0, version 3, mode 3 (client)
            buffer[0] = 0x1b; // 0b0001 1011

            long requestTime = System.currentTimeMillis();
            long requestTicks = SystemClock.elapsedRealtime();
            // The server echoes this transmit stamp back as the originate stamp, which NtpTime
            // reads at offset 24.
            writeTimeStamp(buffer, 40, requestTime);

            socket.send(request);
            socket.receive(response);
            long responseTicks = SystemClock.elapsedRealtime();

            return new NtpTime(requestTicks, responseTicks, requestTime, receiveBuffer);
        } catch (Exception e) {
            Log.e("SntpClient", "request time failed: " + e);
            Objects.requireNonNull(listener);
        } finally {
            // The socket is closed on success, on exception and on timeout alike.
            if (socket != null) {
                socket.close();
            }
        }
        return null;
    }

    /**
     * Writes system time (milliseconds since January 1, 1970)
     * as an NTP time stamp at the given <code>offset</code> in
     * the <code>buffer</code>.
     *
     * @param buffer       the byte array to write the timestamp to.
     * @param offset       the index at which to write.
     * @param systemTimeMs system time in milliseconds.
     */
    public final void writeTimeStamp(byte[] buffer, int offset, long systemTimeMs) {
        // Shifts Unix seconds to the NTP era beginning in 1900.
        long ntpTimeSeconds = (systemTimeMs / 1000) + 2208988800L;
        buffer[offset++] = (byte) (ntpTimeSeconds >> 24);
        buffer[offset++] = (byte) (ntpTimeSeconds >> 16);
        buffer[offset++] = (byte) (ntpTimeSeconds >> 8);
        buffer[offset++] = (byte) (ntpTimeSeconds >> 0);

        // Scales the millisecond remainder to 1/2^32 units; 500 ms becomes 0x80000000.
        long ntpTimeMillis = (systemTimeMs - ((systemTimeMs / 1000) * 1000)) * 0x100000000L / 1000;

        buffer[offset++] = (byte) (ntpTimeMillis >> 24);
        buffer[offset++] = (byte) (ntpTimeMillis >> 16);
        buffer[offset++] = (byte) (ntpTimeMillis >> 8);

        // lowest fraction byte is filled with a random value
        buffer[offset] = (byte) (255 * Math.random());
    }
}
