package app.network;

import static app.capture.ViewerTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import app.capture.MenuScene;
import app.protocol.MessageFactory;

import com.game.core.GameBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.net.MulticastSocket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
    public final BlockingQueue<Integer> hostGot = new LinkedBlockingQueue<>();
    public final NetController host = new NetController();

    public NetworkTest() {
        // Packet 1 from client 2 is stored as 1 * 100 + 2 = 102; the encoding can be read back
        // unambiguously only while client ids stay below 100.
        this.host.callback = (packet, clientId) -> this.hostGot.add(packet.id * 100 + clientId);
    }

    /** Waits for what the controller has queued, such as binding its server socket. */
    public static void flush(NetController controller) throws Exception {
        // get blocks until the empty task has run on the worker; the tests rely on work submitted
        // earlier having finished by then.
        controller.worker.submit(() -> { }).get();
    }

    /** A viewer of the host on 127.0.0.1, its packets going to received. */
    public static NetController viewer(BlockingQueue<Packet> received) {
        NetController viewer = new NetController();
        viewer.callback = (packet, type) -> received.add(packet);
        Peer peer = new Peer();
        peer.name = "127.0.0.1";
        peer.type = 1;
        // The peer is put in the map before start is called, so it is already there when the
        // viewer starts.
        viewer.peers.put(1, peer);
        viewer.start();
        return viewer;
    }

    /** A viewer that has sent packet 1. */
    public static NetController join(BlockingQueue<Packet> received) {
        NetController viewer = viewer(received);
        viewer.send(MessageFactory.create(1));
        return viewer;
    }

    @Test
    public void aViewerThatDisconnectsIsDroppedWhileTheOthersStillReceive() throws Exception {
        this.host.refreshDevices();
        flush(this.host);
        BlockingQueue<Packet> first = new LinkedBlockingQueue<>();
        BlockingQueue<Packet> second = new LinkedBlockingQueue<>();
        NetController gone = join(first);
        // The first viewer to join is client 2, so its packet 1 arrives as 102; the second is
        // client 3, giving 103.
        assertEquals(102, (int) this.hostGot.poll(5, TimeUnit.SECONDS));
        NetController staying = join(second);
        assertEquals(103, (int) this.hostGot.poll(5, TimeUnit.SECONDS));
        gone.stop();
        // The host has to drop both the connection and the per-client state of the departed
        // viewer; waitFor polls until each map is down to one entry.
        waitFor(() -> this.host.clients.size() == 1 && this.host.clientStates.size() == 1);
        this.host.send(MessageFactory.create(3));
        // Only the remaining viewer's queue is read: packet 3 from the host must still reach it
        // after the other viewer has left.
        assertEquals(3, second.poll(5, TimeUnit.SECONDS).id);
        this.host.stop();
        staying.stop();
    }

    @Test
    public void bothRolesStartAgainAfterStop() throws Exception {
        this.host.refreshDevices();
        // A stop right after refreshDevices, followed by a second refreshDevices, checks that the
        // host comes up again after stopping.
        this.host.stop();
        this.host.refreshDevices();
        flush(this.host);
        NetController viewer = join(new LinkedBlockingQueue<>());
        assertEquals(102, (int) this.hostGot.poll(5, TimeUnit.SECONDS));
        viewer.stop();
        // The restarted viewer joins anew and the host gives it the next id, 3, so its packet 1
        // arrives as 103.
        viewer.start();
        viewer.send(MessageFactory.create(1));
        assertEquals(103, (int) this.hostGot.poll(5, TimeUnit.SECONDS));
        viewer.stop();
        this.host.stop();
    }

    @Test
    public void hostsAreFoundUntilMessageThreeEndsTheSession() throws Exception {
        GameBean gameBean = (GameBean) RuntimeEnvironment.getApplication();
        // The search address is set to loopback before the server and the menu are built, so the
        // search is aimed at 127.0.0.1.
        gameBean.getSharedPreferences("settings", 0).edit().putString("search_address", "127.0.0.1").commit();
        gameBean.playerName = "Cy";
        MulticastServer server = new MulticastServer(gameBean);
        // The test binds the multicast socket to port 19919 itself and hands it to the server
        // before configureSocket runs.
        server.socket = new MulticastSocket(19919);
        server.configureSocket();
        Thread looper = new Thread(server);
        looper.start();
        // The same server object is passed as both constructor arguments of the listener.
        new Thread(new MulticastListener(server, server)).start();
        MenuScene menu = new MenuScene(gameBean);
        menu.search();
        // State 2 marks a finished search; the found host maps its address to the player name set
        // above.
        waitFor(() -> menu.state == 2);
        assertEquals("Cy", menu.hosts.get("127.0.0.1"));

        waitFor(() -> server.handler != null);
        // Message 3 ends the session: the server closes its socket and clears running, so a later
        // search finds no host.
        server.handler.sendEmptyMessage(3);
        waitFor(() -> server.socket.isClosed());
        assertFalse(server.running);
        menu.search();
        waitFor(() -> menu.state == 2);
        assertEquals(0, menu.hosts.size());
        // Quitting the handler's looper stops it from taking any more messages.
        server.handler.getLooper().quit();
    }
}
