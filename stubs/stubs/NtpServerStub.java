/*
 * Stand-in for an NTP server (the public pool can't be reached here): answers each NTP client
 * request on a UDP port with this machine's clock as the server's transmit time.
 */
package stubs;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public final class NtpServerStub implements AutoCloseable {
    private static final long NTP_TO_UNIX_SECONDS = 2_208_988_800L;
    private final DatagramSocket socket;

    public NtpServerStub(int port) throws IOException {
        socket = new DatagramSocket(port, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(this::serve, "ntp-stub");
        thread.setDaemon(true);
        thread.start();
    }

    private void serve() {
        byte[] buffer = new byte[48];
        while (!socket.isClosed()) {
            try {
                DatagramPacket request = new DatagramPacket(buffer, buffer.length);
                socket.receive(request);
                byte[] reply = new byte[48];
                reply[0] = 0x1C; // version 3, server mode
                reply[1] = 1; // stratum 1
                System.arraycopy(buffer, 40, reply, 24, 8); // originate time = client's transmit time
                long now = System.currentTimeMillis();
                long seconds = now / 1000 + NTP_TO_UNIX_SECONDS;
                long fraction = (now % 1000) * 0x1_0000_0000L / 1000;
                for (int i = 0; i < 4; i++) {
                    reply[40 + i] = (byte) (seconds >>> (24 - 8 * i));
                    reply[44 + i] = (byte) (fraction >>> (24 - 8 * i));
                }
                socket.send(new DatagramPacket(reply, reply.length, request.getSocketAddress()));
            } catch (IOException e) {
                return;
            }
        }
    }

    public int port() {
        return socket.getLocalPort();
    }

    @Override
    public void close() {
        socket.close();
    }
}
