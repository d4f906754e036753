package standin;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;

/**
 * Stand-in for the SNTP time server the app corrects clip times against: a UDP server on 127.0.0.1
 * port 123 (the port SNTPClient sends to) answering SNTP client packets from this machine's clock,
 * moved by offsetMs so a test can shift the server's time by a known amount.
 */
public class SntpStandIn {
    private static SntpStandIn instance;

    public final String host = "127.0.0.1";
    public final DatagramSocket socket;
    /** Added to this machine's clock in every answer; positive puts the server ahead. */
    public volatile long offsetMs;

    /** The running stand-in, started on first use. */
    public static synchronized SntpStandIn get() throws IOException {
        if (instance == null)
            instance = new SntpStandIn();
        return instance;
    }

    private SntpStandIn() throws IOException {
        socket = new DatagramSocket(new InetSocketAddress(host, 123));
        Thread thread = new Thread(this::serve, "SntpStandIn");
        thread.setDaemon(true);
        thread.start();
    }

    private void serve() {
        byte[] in = new byte[48];
        while (true) {
            try {
                DatagramPacket request = new DatagramPacket(in, in.length);
                socket.receive(request);
                long received = System.currentTimeMillis() + offsetMs;
                // only 48-byte client packets (mode 3) get an answer
                if (request.getLength() < 48 || (in[0] & 7) != 3)
                    continue;
                byte[] out = new byte[48];
                out[0] = (byte) ((in[0] & 0x38) | 4); // leap 0, the client's version, mode 4 (server)
                out[1] = 1; // stratum 1: a primary reference
                out[3] = -20; // precision about 2^-20 s
                System.arraycopy("LOCL".getBytes(), 0, out, 12, 4);
                // The reference time here is the receive time, whereas a real SNTP server gives
                // the time its clock was last set.
                writeTimeStamp(out, 16, received); // reference
                System.arraycopy(in, 40, out, 24, 8); // the client's transmit time is the originate
                writeTimeStamp(out, 32, received); // receive
                writeTimeStamp(out, 40, System.currentTimeMillis() + offsetMs); // transmit
                socket.send(new DatagramPacket(out, out.length, request.getSocketAddress()));
            } catch (IOException e) {
                if (socket.isClosed())
                    return;
            }
        }
    }

    /** Unix milliseconds as an NTP timestamp: seconds since 1900, then the fraction in 1/2^32 s. */
    private static void writeTimeStamp(byte[] buffer, int at, long ms) {
        long seconds = ms / 1000 + 2208988800L;
        long fraction = ms % 1000 * 0x100000000L / 1000;
        for (int i = 0; i < 4; i++) {
            buffer[at + i] = (byte) (seconds >> (24 - 8 * i));
            buffer[at + 4 + i] = (byte) (fraction >> (24 - 8 * i));
        }
    }
}
