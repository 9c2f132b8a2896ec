package app.network;

import android.util.Log;

import app.capture.FrameState;
import app.capture.MirrorScreen;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * A viewer's end of the frames: takes the host's connection on PORT and hands each frame to
 * MirrorScreen.onFrame until running is cleared and the server socket closed.
 */
public class FrameServer implements Runnable {
    public static final int PORT = 19921;

    public MirrorScreen screen;
    public NetController netController;
    public FrameState frameState;
    public Thread thread;
    public volatile boolean running;
    public ServerSocket serverSocket;

    @Override
    public void run() {
        try (ServerSocket server = new ServerSocket()) {
            server.setReuseAddress(true);
            server.bind(new InetSocketAddress(PORT));
            this.serverSocket = server;
            while (this.running) {
                try (Socket socket = server.accept()) {
                    DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
                    while (this.running) {
                        int width = in.readInt();
                        int height = in.readInt();
                        byte[] jpeg = new byte[in.readInt()];
                        in.readFully(jpeg);
                        this.screen.onFrame(width, height, jpeg);
                    }
                } catch (IOException e) {
                    // this connection has ended; wait for the next one while running
                }
            }
        } catch (IOException e) {
            Log.v("TEST", "FrameServer " + e);
        }
    }
}
