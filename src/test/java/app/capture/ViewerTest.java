package app.capture;

import static com.game.wifiscreen.StartTest.frame;
import static com.game.wifiscreen.StartTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MotionEvent;

import app.network.FrameEncoder;
import app.network.MulticastListener;
import app.network.MulticastServer;
import app.network.NetController;
import app.network.Packet;
import app.network.PlayerInfo;
import app.protocol.MessageFactory;
import app.resource.ResIds;
import app.resource.ScreenScale;

import com.game.core.GameBean;
import com.game.wifiscreen.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.MulticastSocket;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewerTest {
    public NetController host = new NetController();
    public MulticastServer answers;
    /**
     * The host callback runs off the test thread, so the packets it sees are queued here for the
     * test to poll.
     */
    public final BlockingQueue<Packet> hostReceived = new LinkedBlockingQueue<>();

    /** A host on 127.0.0.1 made of the app's parts: it answers searches and takes viewers, as ScreenService does. */
    public void startHost(GameBean gameBean) throws Exception {
        // Packet 1 is a join. The host records a PlayerInfo with the sender's address and answers
        // with packet 2, whose value is the client id. Every packet, joins included, is queued.
        this.host.callback = (packet, clientId) -> {
            if (packet.id == 1) {
                PlayerInfo player = new PlayerInfo();
                player.clientId = clientId;
                player.address = this.host.clients.get(clientId).address;
                this.host.players.put(clientId, player);
                Packet reply = MessageFactory.create(2);
                reply.value = clientId;
                this.host.send(reply);
            }
            this.hostReceived.add(packet);
        };
        this.host.refreshDevices();
        this.answers = new MulticastServer(gameBean);
        // Search answers are served from a socket on port 19919; configureSocket runs on it before
        // the listener thread starts.
        this.answers.socket = new MulticastSocket(19919);
        this.answers.configureSocket();
        new Thread(new MulticastListener(this.answers, this.answers)).start();
    }

    @After
    public void stopHost() {
        this.host.stop();
        // answers is null when a test ends before startHost reached it. Otherwise running is
        // cleared and the socket is closed.
        if (this.answers != null) {
            this.answers.running = false;
            this.answers.socket.close();
        }
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls at most 100 times, 50 ms apart, for about five seconds. The final assert fails the
        // test if the condition never held.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    public static MotionEvent event(int action, float... xy) {
        // Arguments are x, y pairs, one pair per pointer, and pointer ids run from 0. An odd
        // trailing value is dropped by the integer division.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** Taps the middle of a touch area of the layout. */
    public static void tapArea(MirrorScreen screen, int[] area) {
        // Halves use integer division before scaling. For NEXT_BUTTON_TOUCH {0, 600, 280, 152} at
        // scale 1, the tap lands at (140, 676).
        float x = (area[0] + area[2] / 2) * ScreenScale.scaleX;
        float y = (area[1] + area[3] / 2) * ScreenScale.scaleY;
        // A DOWN and an UP at the same point make one tap, delivered to the screen directly rather
        // than through the view.
        screen.onTouch(x, y, event(MotionEvent.ACTION_DOWN, x, y));
        screen.onTouch(x, y, event(MotionEvent.ACTION_UP, x, y));
    }

    @Test
    public void joinsAHostWatchesSavesAndLeaves() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).edit().putString("search_address", "127.0.0.1").commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        startHost(activity.gameBean);
        frame(activity);
        // The first frame shows the menu, because screenIndex starts at 2.
        MenuScene menu = (MenuScene) activity.scene;
        tap(activity, ResIds.JOIN_BUTTON_LAYOUT[0], ResIds.JOIN_BUTTON_LAYOUT[1]);
        // Menu state 2 means a search answer came back; hosts maps the host's address to its name.
        waitFor(() -> menu.state == 2);
        assertEquals("Player", menu.hosts.get("127.0.0.1"));
        // Tapping the first row of the host list picks that host, and the next frame swaps in
        // MirrorScreen.
        tap(activity, ResIds.HOST_LIST[0], ResIds.HOST_LIST[1]);
        frame(activity);
        MirrorScreen screen = (MirrorScreen) activity.scene;

        // Packet 1 with the name and colour; the host's packet 2 starts the frames.
        Packet join = this.hostReceived.poll(5, TimeUnit.SECONDS);
        assertEquals(1, join.id);
        assertEquals(activity.gameBean.connectExtra, join.extra);
        assertEquals("Player", join.text);
        // clientReady is set asynchronously, hence the polling; the screen only moves to state 1
        // on the frame after that.
        waitFor(() -> screen.clientReady);
        frame(activity);
        assertEquals(1, screen.state);
        FrameEncoder encoder = new FrameEncoder(this.host);
        encoder.jpegStream = new ByteArrayOutputStream();
        Bitmap red = Bitmap.createBitmap(640, 376, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        // Sends the red frame every 50 ms, up to 50 times, until the screen has stored one.
        for (int i = 0; i < 50 && screen.frameState.frames.isEmpty(); i++) {
            encoder.send(red);
            Thread.sleep(50);
        }
        Bitmap shown = frame(activity);
        // The centre pixel must be strongly red: high red and low green.
        int middle = shown.getPixel(ScreenScale.width / 2, ScreenScale.height / 2);
        assertTrue(Color.red(middle) > 200 && Color.green(middle) < 60);

        // Pan with one finger, then pinch: the zoom starts after the first samples.
        float[] before = new float[9];
        screen.frameState.matrix.getValues(before);
        // In a one-finger pan, the move to 610 only sets the reference; the move to 660 shifts the
        // translation by exactly 50.
        screen.onTouch(600, 300, event(MotionEvent.ACTION_DOWN, 600, 300));
        screen.onTouch(610, 300, event(MotionEvent.ACTION_MOVE, 610, 300));
        screen.onTouch(660, 340, event(MotionEvent.ACTION_MOVE, 660, 340));
        float[] after = new float[9];
        screen.frameState.matrix.getValues(after);
        assertEquals(before[Matrix.MTRANS_X] + 50, after[Matrix.MTRANS_X], 0.01);
        // Six two-finger samples with gaps from 100 to 200. Scaling starts at the fifth, and 200 /
        // 100 doubles the scale.
        for (int gap = 100; gap <= 200; gap += 20) {
            screen.onTouch(400, 300, event(MotionEvent.ACTION_MOVE, 400, 300, 400 + gap, 300));
        }
        screen.frameState.matrix.getValues(after);
        assertEquals(2 * before[Matrix.MSCALE_X], after[Matrix.MSCALE_X], 0.01);
        screen.onTouch(400, 300, event(MotionEvent.ACTION_UP, 400, 300));

        // Settings: the first tap shows the hidden next button, the second opens them; rotate,
        // switch to capture mode, close, save the shown frame.
        tapArea(screen, ResIds.NEXT_BUTTON_TOUCH);
        tapArea(screen, ResIds.NEXT_BUTTON_TOUCH);
        frame(activity);
        assertEquals(6, screen.state);
        tapArea(screen, ResIds.ROTATE_BUTTON_TOUCH);
        frame(activity);
        assertEquals(1, screen.counterView.itemIndex);
        tapArea(screen, ResIds.REFRESH_BUTTON_TOUCH);
        frame(activity);
        tapArea(screen, ResIds.ZOOM_BUTTON_TOUCH);
        frame(activity);
        // After the zoom tap the screen is back in state 1, with frame mode 1.
        assertEquals(1, screen.state);
        assertEquals(1, screen.frameState.mode);
        tapArea(screen, ResIds.PREVIEW_BUTTON_TOUCH);
        frame(activity);
        // saveButton.text is the saved file's path under external storage, which is read back and
        // decoded.
        assertEquals(7, screen.saveButton.state);
        File saved = new File(Environment.getExternalStorageDirectory(), screen.saveButton.text);
        byte[] png = Files.readAllBytes(saved.toPath());
        Bitmap picture = BitmapFactory.decodeByteArray(png, 0, png.length);
        // The label is written in white at the picture's bottom right.
        boolean labelled = false;
        // Scans the right quarter of the row 95% of the way down. On a red frame, green above 200
        // can only come from the white label.
        for (int x = picture.getWidth() * 3 / 4; x < picture.getWidth(); x++) {
            labelled |= Color.green(picture.getPixel(x, picture.getHeight() * 19 / 20)) > 200;
        }
        assertTrue(labelled);

        // Leave: packet 3 to the host, then back to the menu.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        for (int i = 0; i < 20; i++) {
            frame(activity);
        }
        assertEquals(3, this.hostReceived.poll(5, TimeUnit.SECONDS).id);
        assertTrue(activity.scene instanceof MenuScene);
        // The frame server must have stopped by the time the menu is back.
        assertTrue(!activity.gameBean.frameServer.running);
    }
}
