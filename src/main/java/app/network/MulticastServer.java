package app.network;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.protocol.MessageFactory;

import com.game.core.GameBean;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;

/**
 * Answers viewers that look for hosts (packet 4 on UDP 19919) with this host's name (packet 5).
 * Runs a Looper for its handler: message 3 ends the answering when the session ends.
 */
public class MulticastServer implements Runnable, Handler.Callback, MulticastListener.Listener {
    public final GameBean gameBean;
    public MulticastSocket socket;
    public volatile boolean running;
    public Handler handler;

    public MulticastServer(GameBean gameBean) {
        this.gameBean = gameBean;
    }

    /** Joins the search address when it is a multicast group; then the socket is ready. */
    public void configureSocket() throws IOException {
        InetAddress address = InetAddress.getByName(this.gameBean.searchAddress());
        if (address.isMulticastAddress()) {
            this.socket.joinGroup(address);
        }
        this.running = true;
    }

    @Override
    public void run() {
        Looper.prepare();
        this.handler = new Handler(Looper.myLooper(), this);
        Looper.loop();
    }

    @Override
    public boolean handleMessage(Message message) {
        if (message.what == 3 && this.running) {
            this.running = false;
            this.socket.close();
        }
        return true;
    }

    @Override
    public void onPacket(Packet packet, InetAddress address, int port) throws IOException {
        if (packet.id == 4) {
            Packet answer = MessageFactory.create(5);
            answer.text = this.gameBean.playerName;
            byte[] data = answer.toBytes();
            this.socket.send(new DatagramPacket(data, data.length, address, port));
        }
    }
}
