package app.network;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;

/** Reads the packets that reach the server's socket and hands them on, while the server runs. */
public class MulticastListener implements Runnable {
    public interface Listener {
        void onPacket(Packet packet, InetAddress address, int port) throws IOException;
    }

    public final MulticastServer server;
    public final Listener listener;

    public MulticastListener(MulticastServer server, Listener listener) {
        this.server = server;
        this.listener = listener;
    }

    @Override
    public void run() {
        byte[] buffer = new byte[1024];
        while (this.server.running) {
            DatagramPacket datagram = new DatagramPacket(buffer, buffer.length);
            try {
                this.server.socket.receive(datagram);
                this.listener.onPacket(Packet.read(buffer, datagram.getLength()), datagram.getAddress(), datagram.getPort());
            } catch (IOException e) {
                // the socket was closed, or the datagram held no packet
            }
        }
    }
}
