package com.game.window;

import static com.game.wifiscreen.StartTest.frame;
import static com.game.wifiscreen.StartTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IInterface;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.capture.CaptureController;
import app.capture.MirrorScreen;
import app.network.FrameServer;
import app.network.NetController;
import app.network.Packet;
import app.network.Peer;
import app.protocol.MessageFactory;
import app.resource.ResIds;

import com.game.core.GameBean;
import com.game.wifiscreen.MainActivity;
import com.game.wifiscreen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import java.lang.reflect.Proxy;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HostTest {
    /** The result of the capture consent when the user allows it, as the system would hand it. */
    public static Intent consent() {
        Binder binder = new Binder();
        Object projection = Proxy.newProxyInstance(HostTest.class.getClassLoader(), new Class<?>[] {IMediaProjection.class}, (proxy, method, args) -> {
            Class<?> type = method.getReturnType();
            return method.getName().equals("asBinder") ? binder : type == boolean.class ? Boolean.TRUE : type == int.class ? 0 : null;
        });
        binder.attachInterface((IInterface) projection, IMediaProjection.Stub.DESCRIPTOR);
        Bundle extras = new Bundle();
        extras.putBinder(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, binder);
        return new Intent().putExtras(extras);
    }

    /** From the menu's create to service state 1 waiting for the consent, as the user and Android go. */
    public static ServiceController<ScreenService> startSharing(MainActivity activity) {
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).edit().putString("search_address", "127.0.0.1").commit();
        frame(activity);
        tap(activity, ResIds.CREATE_BUTTON_LAYOUT[0], ResIds.CREATE_BUTTON_LAYOUT[1]);
        frame(activity);
        tap(activity, ResIds.BUTTON_STATES[9][1], ResIds.BUTTON_STATES[9][2]);
        frame(activity);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).getNextStartedActivity().getAction());
        ShadowSettings.setCanDrawOverlays(true);
        frame(activity);
        ServiceController<ScreenService> service = Robolectric.buildService(ScreenService.class, shadowOf(activity).getNextStartedService()).create().startCommand(0, 1);
        frame(activity);
        return service;
    }

    public static void touch(ScreenService service, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        service.iconView.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void sharesFromCreateUntilStop() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        GameBean gameBean = activity.gameBean;
        ServiceController<ScreenService> controller = startSharing(activity);
        ScreenService service = controller.get();
        assertTrue(service.iconView.isAttachedToWindow());
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, consent());
        frame(activity);
        assertEquals(5, activity.scene.state);
        assertEquals(5, service.state);

        // A viewer joins: the host answers with packet 2 and lists the player.
        BlockingQueue<Packet> received = new LinkedBlockingQueue<>();
        NetController viewer = new NetController();
        viewer.callback = (packet, source) -> received.add(packet);
        Peer host = new Peer();
        host.name = "127.0.0.1";
        host.type = 1;
        viewer.peers.put(1, host);
        viewer.start();
        Packet join = MessageFactory.create(1);
        join.extra = 0xFFFF0000;
        join.text = "Ann";
        viewer.send(join);
        assertEquals(2, received.poll(5, TimeUnit.SECONDS).id);
        ShadowLooper.idleMainLooper();
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        service.iconView.draw(canvas);
        touch(service, MotionEvent.ACTION_DOWN, 10, 10);
        touch(service, MotionEvent.ACTION_UP, 10, 10);
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView);
        list.measure(1000, 1000);
        list.layout(0, 0, 1000, 1000);
        assertEquals("Ann", ((TextView) list.getChildAt(0).findViewById(R.id.nameView)).getText().toString());

        // A frame of the virtual display reaches the viewer's FrameServer.
        BlockingQueue<int[]> frames = new LinkedBlockingQueue<>();
        FrameServer frameServer = new FrameServer();
        frameServer.screen = new MirrorScreen(gameBean) {
            @Override
            public void onFrame(int width, int height, byte[] jpeg) {
                frames.add(new int[] {width, height, jpeg.length});
            }
        };
        frameServer.running = true;
        new Thread(frameServer).start();
        int[] frame = null;
        for (int i = 0; i < 50 && frame == null; i++) {
            service.captureSession.onImageAvailable(service.captureSession.imageReader);
            frame = frames.poll(100, TimeUnit.MILLISECONDS);
        }
        assertNotNull(frame);
        assertEquals(service.captureSession.imageReader.getWidth(), frame[0]);

        // Stop: bye to the viewer, the ball's pulse, then the service stops itself.
        tap(activity, ResIds.BUTTON_STATES[11][1], ResIds.BUTTON_STATES[11][2]);
        frame(activity);
        assertEquals(3, received.poll(5, TimeUnit.SECONDS).id);
        assertEquals(6, service.state);
        service.iconView.dockStartTime -= 2000;
        service.iconView.draw(canvas);
        service.iconView.draw(canvas);
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(service).isStoppedBySelf());
        controller.destroy();
        for (int i = 0; i < 12; i++) {
            frame(activity);
        }
        assertEquals(2, gameBean.screenIndex);
        frameServer.running = false;
        frameServer.serverSocket.close();
        viewer.stop();
    }
}
