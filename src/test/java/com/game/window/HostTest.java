/*
 * Runs the screen-sharing flow from start to finish under Robolectric: the menu's create and start
 * taps, the overlay-permission grant, the ScreenService with its floating ball and panel, the
 * capture consent, a viewer over loopback and a FrameServer that receives frames. startSharing
 * walks the activity and service up to the point where the consent is pending. Each test carries
 * on from there with a refusal, a cancel, a second start, a drag of the ball or a full share.
 * Steps that post work are followed by frame or idleMainLooper, so their effects are in place
 * before the assertions.
 */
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
import app.floatwindow.FloatingBallView;
import app.network.FrameServer;
import app.network.NetController;
import app.network.NetworkTest;
import app.network.Packet;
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
        // A dynamic proxy implements IMediaProjection: asBinder returns the binder, methods
        // returning boolean give true, methods returning int give 0, and any other method gives
        // null.
        Object projection = Proxy.newProxyInstance(HostTest.class.getClassLoader(), new Class<?>[] {IMediaProjection.class}, (proxy, method, args) -> {
            Class<?> type = method.getReturnType();
            return method.getName().equals("asBinder") ? binder : type == boolean.class ? Boolean.TRUE : type == int.class ? 0 : null;
        });
        // attachInterface makes queryLocalInterface on this binder return the proxy for the
        // IMediaProjection descriptor, so code that reads the extra gets the proxy back in the
        // same process.
        binder.attachInterface((IInterface) projection, IMediaProjection.Stub.DESCRIPTOR);
        Bundle extras = new Bundle();
        extras.putBinder(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, binder);
        return new Intent().putExtras(extras);
    }

    /** From the menu's create to service state 1 waiting for the consent, as the user and Android go. */
    public static ServiceController<ScreenService> startSharing(MainActivity activity) {
        // The search address is set to loopback before the first frame is drawn.
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).edit().putString("search_address", "127.0.0.1").commit();
        frame(activity);
        tap(activity, ResIds.CREATE_BUTTON_LAYOUT[0], ResIds.CREATE_BUTTON_LAYOUT[1]);
        frame(activity);
        // The start button's position comes from row 9 of BUTTON_STATES; tapping it asks for the
        // overlay permission, which the next assertion checks through the action of the activity
        // that was started.
        tap(activity, ResIds.BUTTON_STATES[9][1], ResIds.BUTTON_STATES[9][2]);
        frame(activity);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).getNextStartedActivity().getAction());
        // The permission is granted only after it has been asked for, and one more frame lets the
        // capture screen go on to request the service.
        ShadowSettings.setCanDrawOverlays(true);
        frame(activity);
        // Robolectric records the service intent instead of starting it, so the test builds
        // ScreenService from that intent itself and delivers one start command with id 1.
        ServiceController<ScreenService> service = Robolectric.buildService(ScreenService.class, shadowOf(activity).getNextStartedService()).create().startCommand(0, 1);
        frame(activity);
        return service;
    }

    /**
     * x and y are raw event positions on the ball view; the looper is idled after each event so
     * that posted layout changes apply.
     */
    public static void touch(ScreenService service, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        service.iconView.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    /** A user's drag of the ball by dx, in raw screen pixels, without lifting the finger. */
    public static void drag(ScreenService service, int dx) {
        // Only down and move are sent, so the ball stays held; each test lifts it with its own
        // ACTION_UP.
        touch(service, MotionEvent.ACTION_DOWN, 200, 200);
        touch(service, MotionEvent.ACTION_MOVE, 200 + dx, 210);
    }

    @Test
    public void ballDocksToTheNearerEdgeAndADropOnThePanelEndsTheSession() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ScreenService service = startSharing(activity).get();
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        service.iconView.draw(canvas);
        // The drag distance is three quarters of this width, negated; for a width of 1000 the move
        // goes from x 200 to -550.
        int width = service.layoutState.screenWidth;
        // Docked right at first; dragged past the middle, it docks left in steps.
        drag(service, -width * 3 / 4);
        // While it is held, the ball is in state 2 and the panel is attached, but the ball is not
        // over the panel.
        assertEquals(2, service.iconView.state);
        assertTrue(service.panelView.isAttachedToWindow());
        assertTrue(!service.isOverlapping());
        touch(service, MotionEvent.ACTION_UP, 200 - width * 3 / 4, 210);
        // The lift sets the ball's gravity at once, and the four draws that follow step x down to
        // 0 and bring the ball back to state 1.
        assertEquals(51, service.layoutState.ballParams.gravity);
        for (int i = 0; i < 4; i++) {
            service.iconView.draw(canvas);
        }
        assertEquals(0, service.layoutState.ballParams.x);
        assertEquals(1, service.iconView.state);

        // Dragged again, the panel slides in; moved onto it and dropped, the ball ends the session.
        drag(service, 1);
        for (int i = 0; i < 5; i++) {
            service.iconView.draw(canvas);
        }
        assertEquals(2, service.panelView.getSubState());
        ShadowLooper.idleMainLooper();
        int[] ball = new int[2];
        int[] panel = new int[2];
        service.iconView.getLocationOnScreen(ball);
        service.panelView.getLocationOnScreen(panel);
        // The move target is shifted by the gap between the panel's and the ball's positions on
        // screen, so the ball is placed over the panel.
        touch(service, MotionEvent.ACTION_MOVE, 201 + panel[0] - ball[0], 210 + panel[1] - ball[1]);
        assertTrue(service.isOverlapping());
        // Dropping the ball while it overlaps the panel moves the service to state 6 and the ball
        // to state 4.
        touch(service, MotionEvent.ACTION_UP, 210, 210);
        assertEquals(6, service.state);
        assertEquals(4, service.iconView.state);
    }

    @Test
    public void aSecondStartLeavesOneBallAndOneReceiver() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ServiceController<ScreenService> controller = startSharing(activity);
        // The first ball view is kept so that the test can check it has been detached after the
        // restart.
        FloatingBallView first = controller.get().iconView;
        // The activity made anew: its capture screen starts the running service again.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        frame(again);
        // The second start command, with id 2, is delivered to the same service instance.
        controller.startCommand(0, 2);
        frame(again);
        assertTrue(!first.isAttachedToWindow());
        assertTrue(controller.get().iconView.isAttachedToWindow());
        // Exactly one receiver stays registered, so the second start does not leave a duplicate
        // registration.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size());
        controller.destroy();
    }

    @Test
    public void refusedConsentLeavesToTheMenu() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ServiceController<ScreenService> refused = startSharing(activity);
        // The pending consent request is answered with RESULT_CANCELED and no data.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        frame(activity);
        assertEquals(4, activity.scene.state);
        // After the refusal the capture scene is in state 4 and its start button in state 18,
        // whose row gives the tap point below.
        assertEquals(18, ((CaptureController) activity.scene).startButton.state);
        tap(activity, ResIds.BUTTON_STATES[18][1], ResIds.BUTTON_STATES[18][2]);
        for (int i = 0; i < 12; i++) {
            frame(activity);
        }
        // isStoppedBySelf is true only if the service ended itself through stopSelf.
        assertTrue(shadowOf(refused.get()).isStoppedBySelf());
        assertEquals(2, activity.gameBean.screenIndex);
        refused.destroy();
    }

    @Test
    public void cancelLeavesToTheMenu() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ServiceController<ScreenService> cancelled = startSharing(activity);
        // While the consent is pending the scene is in state 3, and row 10 of BUTTON_STATES gives
        // the cancel point.
        assertEquals(3, activity.scene.state);
        tap(activity, ResIds.BUTTON_STATES[10][1], ResIds.BUTTON_STATES[10][2]);
        for (int i = 0; i < 12; i++) {
            frame(activity);
        }
        assertTrue(shadowOf(cancelled.get()).isStoppedBySelf());
        assertEquals(2, activity.gameBean.screenIndex);
        cancelled.destroy();
    }

    @Test
    public void sharesFromCreateUntilStop() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        GameBean gameBean = activity.gameBean;
        ServiceController<ScreenService> controller = startSharing(activity);
        ScreenService service = controller.get();
        assertTrue(service.iconView.isAttachedToWindow());
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The pending consent request is answered with RESULT_OK and the intent that carries the
        // proxy projection.
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, consent());
        frame(activity);
        assertEquals(5, activity.scene.state);
        // Once the projection arrives, both the scene and the service reach state 5.
        assertEquals(5, service.state);

        // A viewer joins: the host answers with packet 2 and lists the player.
        BlockingQueue<Packet> received = new LinkedBlockingQueue<>();
        NetController viewer = NetworkTest.viewer(received);
        Packet join = MessageFactory.create(1);
        join.extra = 0xFFFF0000;
        join.text = "Ann";
        viewer.send(join);
        // Packet 2 coming back from the host shows that the join reached the service.
        assertEquals(2, received.poll(5, TimeUnit.SECONDS).id);
        // Idling lets the service's handler add the player before the list is opened.
        ShadowLooper.idleMainLooper();
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        service.iconView.draw(canvas);
        // A down and an up at (10, 10) on the ball act as a tap that opens the player list dialog.
        touch(service, MotionEvent.ACTION_DOWN, 10, 10);
        touch(service, MotionEvent.ACTION_UP, 10, 10);
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView);
        // The dialog's list gets no layout pass of its own here, so it is measured and laid out by
        // hand before its first child is read.
        list.measure(1000, 1000);
        list.layout(0, 0, 1000, 1000);
        assertEquals("Ann", ((TextView) list.getChildAt(0).findViewById(R.id.nameView)).getText().toString());
        // A new name is shown once the service's handler has run; packet 3 removes the player.
        join.text = "Anna";
        // The same join packet is sent again with only the name changed, and the host again
        // answers with packet 2.
        viewer.send(join);
        assertEquals(2, received.poll(5, TimeUnit.SECONDS).id);
        ShadowLooper.idleMainLooper();
        list.measure(1000, 1000);
        list.layout(0, 0, 1000, 1000);
        assertEquals("Anna", ((TextView) list.getChildAt(0).findViewById(R.id.nameView)).getText().toString());
        // The home button brings the app to the front and closes the list.
        ShadowDialog.getLatestDialog().findViewById(R.id.home_button).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());

        // A frame of the virtual display reaches the viewer's FrameServer.
        BlockingQueue<int[]> frames = new LinkedBlockingQueue<>();
        FrameServer frameServer = new FrameServer();
        // onFrame is overridden to record the width, the height and the JPEG length instead of
        // showing the frame.
        frameServer.screen = new MirrorScreen(gameBean) {
            @Override
            public void onFrame(int width, int height, byte[] jpeg) {
                frames.add(new int[] {width, height, jpeg.length});
            }
        };
        frameServer.running = true;
        new Thread(frameServer).start();
        int[] frame = null;
        // Each pass pushes one image by calling onImageAvailable directly and waits up to 100 ms,
        // so the loop gives up after at most 50 passes, about five seconds.
        for (int i = 0; i < 50 && frame == null; i++) {
            service.captureSession.onImageAvailable(service.captureSession.imageReader);
            frame = frames.poll(100, TimeUnit.MILLISECONDS);
        }
        assertNotNull(frame);
        // The width the viewer receives has to match the width of the ImageReader.
        assertEquals(service.captureSession.imageReader.getWidth(), frame[0]);

        // Stop: bye to the viewer, the ball's pulse, then the service stops itself.
        tap(activity, ResIds.BUTTON_STATES[11][1], ResIds.BUTTON_STATES[11][2]);
        frame(activity);
        // Packet 3 reaching the viewer and service state 6 both follow from the stop tap.
        assertEquals(3, received.poll(5, TimeUnit.SECONDS).id);
        assertEquals(6, service.state);
        // Moving dockStartTime back by 2000 ms makes the pulse's time appear to have passed, so
        // the next two draws finish it and the service can stop itself.
        service.iconView.dockStartTime -= 2000;
        service.iconView.draw(canvas);
        service.iconView.draw(canvas);
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(service).isStoppedBySelf());
        controller.destroy();
        // After destroy, twelve frames let the activity return to the menu, where screenIndex is
        // 2.
        for (int i = 0; i < 12; i++) {
            frame(activity);
        }
        assertEquals(2, gameBean.screenIndex);
        frameServer.running = false;
        // Closing serverSocket ends any accept the FrameServer thread is blocked in, since
        // clearing running alone cannot wake it.
        frameServer.serverSocket.close();
        viewer.stop();
    }
}
