package app.network;

import android.util.Log;
import android.util.SparseArray;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The packets of a session, for either role. A host takes viewers on PORT once refreshDevices()
 * is called; a viewer connects to its peer 1 with start(). Packets read go to the callback, with
 * the client id on a host and the peer's type on a viewer. Connecting, sending and stopping run
 * in order on one thread of their own.
 */
public class NetController {
    public static final int PORT = 19920;

    public final SparseArray<DeviceInfo> devices = new SparseArray<>();
    public final SparseArray<PlayerInfo> players = new SparseArray<>();
    public final SparseArray<Client> clients = new SparseArray<>();
    // 1 while a client is connected
    public final SparseArray<Integer> clientStates = new SparseArray<>();
    public final SparseArray<Peer> peers = new SparseArray<>();
    public ScreenCallback callback;
    public ServerSocket serverSocket;
    public Thread acceptThread;
    public Client host;
    public int nextClientId = 2;
    public final ExecutorService worker = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "NetController");
        thread.setDaemon(true);
        return thread;
    });

    /** One connection: to a viewer on a host, to the host on a viewer. */
    public static class Client {
        public final Socket socket;
        public final OutputStream out;
        public final InetAddress address;

        public Client(Socket socket) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
            this.address = socket.getInetAddress();
        }
    }

    /** Host: from now on viewers can connect, each one a new client. */
    public void refreshDevices() {
        this.worker.execute(() -> {
            if (this.serverSocket != null) {
                return;
            }
            try {
                ServerSocket server = new ServerSocket();
                server.setReuseAddress(true);
                server.bind(new InetSocketAddress(PORT));
                this.serverSocket = server;
                this.acceptThread = new Thread(() -> accept(server));
                this.acceptThread.start();
            } catch (IOException e) {
                Log.v("TEST", "refreshDevices " + e);
            }
        });
    }

    public void accept(ServerSocket server) {
        while (true) {
            Client client;
            try {
                client = new Client(server.accept());
            } catch (IOException e) {
                return;
            }
            int clientId;
            synchronized (this) {
                clientId = this.nextClientId++;
                this.clients.put(clientId, client);
                this.clientStates.put(clientId, 1);
            }
            new Thread(() -> read(client, clientId)).start();
        }
    }

    /** Viewer: connects to peer 1, whose name is the host's address. */
    public void start() {
        Peer peer = this.peers.get(1);
        this.worker.execute(() -> {
            try {
                Client client = new Client(new Socket(peer.name, PORT));
                this.host = client;
                new Thread(() -> read(client, peer.type)).start();
            } catch (IOException e) {
                Log.v("TEST", "start " + e);
            }
        });
    }

    /** Hands each packet to the callback until the connection ends. */
    public void read(Client client, int source) {
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(client.socket.getInputStream()));
            while (true) {
                Packet packet = Packet.read(in);
                ScreenCallback receiver = this.callback;
                if (receiver != null) {
                    receiver.onPacketReceived(packet, source);
                }
            }
        } catch (IOException e) {
            close(client);
        }
        synchronized (this) {
            if (this.clients.get(source) == client) {
                this.clients.remove(source);
                this.clientStates.remove(source);
            }
        }
    }

    /** Host: to every connected viewer. Viewer: to the host. */
    public void send(Packet packet) {
        byte[] data = packet.toBytes();
        this.worker.execute(() -> {
            List<Client> targets = new ArrayList<>();
            synchronized (this) {
                if (this.host != null) {
                    targets.add(this.host);
                }
                for (int i = 0; i < this.clients.size(); i++) {
                    targets.add(this.clients.valueAt(i));
                }
            }
            for (Client client : targets) {
                try {
                    client.out.write(data);
                    client.out.flush();
                } catch (IOException e) {
                    close(client);
                }
            }
        });
    }

    /** Ends either role, so that it can start again. */
    public void stop() {
        this.worker.execute(() -> {
            try {
                if (this.serverSocket != null) {
                    this.serverSocket.close();
                    this.acceptThread.join();
                }
            } catch (IOException | InterruptedException e) {
                Log.v("TEST", "stop " + e);
            }
            this.serverSocket = null;
            synchronized (this) {
                if (this.host != null) {
                    close(this.host);
                }
                this.host = null;
                for (int i = 0; i < this.clients.size(); i++) {
                    close(this.clients.valueAt(i));
                }
                this.clients.clear();
                this.clientStates.clear();
                this.players.clear();
            }
        });
    }

    public static void close(Client client) {
        try {
            client.socket.close();
        } catch (IOException e) {
            Log.v("TEST", "close " + e);
        }
    }
}
