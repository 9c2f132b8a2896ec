/*
 * Draggable floating ball overlay that works with ScreenService, ControlPanelView and the shared
 * WindowParamsHolder. The user can drag it onto a remove target to end sharing, or release it to
 * slide to the nearest screen edge. The state field drives both touch handling and drawing: 1
 * idle, 2 dragging with the remove panel shown, 3 sliding to an edge, 4 dot-ring animation, and 5
 * posting message 1 to the service on every draw. onDraw always invalidates, so each state's step
 * runs once per frame.
 */
package app.floatwindow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import app.network.DeviceInfo;
import app.network.MulticastServer;
import app.network.NetController;
import app.network.Packet;
import app.protocol.MessageFactory;
import app.resource.ResIds;

import com.game.core.GameBean;
import com.game.window.ScreenService;

public class FloatingBallView extends View {
    public GameBean gameBean;
    public ScreenService screenService;
    public int lastX;
    public int lastY;
    public TextCircleView ballIcon;
    public int dockStep;
    public long dockStartTime;
    public TextCircleView pulseRing;
    public int state;
    public WindowManager windowManager;
    public WindowParamsHolder layoutState;

    public FloatingBallView(final Context context, final GameBean gameBean, final ScreenService screenService) {
        super(context);
        this.gameBean = gameBean;
        (this.ballIcon = new TextCircleView(gameBean)).setState(1);
        this.screenService = screenService;
        this.layoutState = screenService.layoutState;
        this.windowManager = this.screenService.windowManager;
        this.pulseRing = new TextCircleView(gameBean);
    }

    /**
     * Called when the ball is dropped on the remove target. Sets the service state to 6, the value
     * CaptureController treats as ended, and sends packet type 3 to every known device. It also
     * posts message 3 to the multicast server and starts the dot ring for state 4.
     */
    public void startDocking() {
        final WindowParamsHolder holder = this.layoutState;
        final WindowManager.LayoutParams ballParams = holder.ballParams;
        this.screenService.state = 6;
        final NetController controller = this.gameBean.netController;
        final int value = 3;
        // One packet object is reused for all devices; only value changes, set to each device's
        // id.
        Packet packet = MessageFactory.create(value);
        int i = 0;
        while (true) {
            final SparseArray<DeviceInfo> devices = controller.devices;
            if (i >= devices.size()) {
                break;
            }
            packet.value = devices.valueAt(i).id;
            controller.send(packet);
            ++i;
        }
        final MulticastServer multicastServer = this.screenService.multicastServer;
        if (multicastServer != null) {
            multicastServer.handler.sendEmptyMessage(value);
        }
        final TextCircleView pulseRing = this.pulseRing;
        // Centres the ring in the ball window. For example, a 120x120 ball gives a centre of (60,
        // 60).
        pulseRing.centerX = ballParams.width / 2;
        pulseRing.centerY = ballParams.height / 2;
        pulseRing.setState(4);
        // State 4 lasts at least 2000 ms from this moment, measured in onDraw.
        this.dockStartTime = System.currentTimeMillis();
        this.state = 4;
    }

    public final void moveBy(final int dx, final int dy) {
        final WindowParamsHolder holder = this.layoutState;
        final WindowManager.LayoutParams ballParams = holder.ballParams;
        final int x = ballParams.x;
        final int y = ballParams.y;
        // when docked right, x is measured from the right edge
        final int newX = holder.isDockedRight() ? x - dx : x + dx;
        final int newY = y + dy;
        ballParams.x = newX;
        ballParams.y = newY;
        this.windowManager.updateViewLayout(this, ballParams);
    }

    @Override
    public void onDraw(final Canvas canvas) {
        final WindowManager.LayoutParams ballParams = this.layoutState.ballParams;
        final int state = this.state;
        if (state == 0) {
            this.ballIcon.setState(1);
            this.state = 1;
        }
        else if (state == 2) {
            // slide the remove panel down to its target position
            final ControlPanelView panel = this.screenService.panelView;
            final int subState = panel.subState;
            if (subState == 0) {
                // targetY is a fifth of the screen height, and the step is a third of that. With a
                // 2400 px height, y goes 160, 320, 480, so the panel arrives in three frames.
                panel.stepY = (panel.targetY = panel.layoutState.screenHeight / 5) / 3;
                panel.subState = 1;
            }
            else if (subState == 1) {
                final WindowManager.LayoutParams menuParams = panel.layoutState.menuParams;
                final int y = menuParams.y + panel.stepY;
                final int targetY = panel.targetY;
                if (y >= targetY) {
                    menuParams.y = targetY;
                    panel.subState = 2;
                }
                else {
                    menuParams.y = y;
                }
                // Only menuParams changes here. Message 3 is posted to the service on each step.
                panel.service.handler.sendEmptyMessage(3);
            }
        }
        else if (state == 3) {
            // x is measured from the edge set by the gravity chosen on release, so reaching 0
            // means the ball touches that edge. Then y is refreshed from the real on-screen
            // location.
            final int x = ballParams.x - this.dockStep;
            if (x < 0) {
                ballParams.x = 0;
            }
            else {
                ballParams.x = x;
            }
            this.windowManager.updateViewLayout(this, ballParams);
            if (ballParams.x == 0) {
                final int[] location = { 0, 0 };
                this.getLocationOnScreen(location);
                ballParams.y = location[1];
                this.state = 1;
            }
        }
        else if (state == 4) {
            // After 2000 ms the state becomes 5, while the dots keep drawing.
            if (System.currentTimeMillis() - this.dockStartTime >= 2000L) {
                this.state = 5;
            }
            final TextCircleView pulseRing = this.pulseRing;
            if (pulseRing.state == 4) {
                // The ring turns 0.04 rad per frame, so a full turn takes about 157 frames. Each
                // of the 8 dots sits at its own angle plus the shared angle. DOT_RING gives the
                // circle centre ([0], [1]) and its radius ([2]).
                pulseRing.angle += 0.04f;
                for (int i = 0; i < pulseRing.dots.length; ++i) {
                    final int[] array = pulseRing.dots[i];
                    final int[] ring = ResIds.DOT_RING;
                    array[0] = ring[0] + (int)(Math.cos(pulseRing.dotSpacing * i + pulseRing.angle) * ring[2]);
                    pulseRing.dots[i][1] = ring[1] + (int)(Math.sin(pulseRing.dotSpacing * i + pulseRing.angle) * ring[2]);
                }
            }
        }
        else if (state == 5) {
            this.screenService.handler.sendEmptyMessage(1);
        }
        this.ballIcon.draw(canvas);
        this.pulseRing.draw(canvas);
        this.invalidate();
    }

    @Override
    public boolean onTouchEvent(final MotionEvent motionEvent) {
        final int state = this.state;
        if (state == 1) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                // Raw coordinates are screen-based, so deltas stay correct while the window itself
                // moves under the finger.
                this.lastX = (int)motionEvent.getRawX();
                this.lastY = (int)motionEvent.getRawY();
            }
            else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                final int rawX = (int)motionEvent.getRawX();
                final int rawY = (int)motionEvent.getRawY();
                // The drag starts only when both x and y have changed, so a purely horizontal or
                // vertical move keeps the ball idle.
                if (rawX != this.lastX && rawY != this.lastY) {
                    this.moveBy(rawX - this.lastX, rawY - this.lastY);
                    this.lastX = rawX;
                    this.lastY = rawY;
                    final ScreenService service = this.screenService;
                    service.updateScreenSize();
                    // The remove panel is sized from the intrinsic size of image 46, the same
                    // image the remove icon draws in state 2. subState is reset so the slide-in
                    // starts again on every drag.
                    final Drawable drawable = service.gameBean.images.getDrawable(46);
                    final int intrinsicWidth = drawable.getIntrinsicWidth();
                    final int intrinsicHeight = drawable.getIntrinsicHeight();
                    final WindowParamsHolder holder = service.layoutState;
                    holder.width = intrinsicWidth;
                    holder.height = intrinsicHeight;
                    holder.menuParams = holder.createLayoutParams(0, 0, 81, intrinsicWidth, intrinsicHeight, 296);
                    service.panelView.setSubState(0);
                    service.windowManager.addView(service.panelView, service.layoutState.menuParams);
                    this.state = 2;
                }
            }
            else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                // Lifting the finger without dragging counts as a tap and is passed to the service
                // as message 5.
                this.screenService.handler.sendEmptyMessage(5);
            }
        }
        else if (state == 2) {
            if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                final int rawX = (int)motionEvent.getRawX();
                final int rawY = (int)motionEvent.getRawY();
                this.moveBy(rawX - this.lastX, rawY - this.lastY);
                this.lastX = rawX;
                this.lastY = rawY;
                final ScreenService service = this.screenService;
                // The remove icon shows state 3 while the ball overlaps it and state 2 otherwise,
                // and it is repainted at once.
                service.panelView.getRemove().setState(service.isOverlapping() ? 3 : 2);
                service.panelView.invalidate();
            }
            else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                if (this.screenService.isOverlapping()) {
                    this.startDocking();
                }
                else {
                    final int rawX = (int)motionEvent.getRawX();
                    this.screenService.removePanelView();
                    final WindowManager.LayoutParams ballParams = this.layoutState.ballParams;
                    this.screenService.updateScreenSize();
                    final WindowParamsHolder holder = this.layoutState;
                    // decide which screen edge the ball should dock to
                    boolean moveRight = false;
                    if (holder.isDockedRight()) {
                        // Compares the ball centre with the screen middle. For example, with width
                        // 1080, ballWidth 100 and left-docked x 600, the centre is 650, which is
                        // more than 540, so the ball moves right.
                        if (holder.ballWidth / 2 + holder.ballParams.x < holder.screenWidth / 2) {
                            moveRight = true;
                        }
                    }
                    else {
                        if (holder.ballWidth / 2 + holder.ballParams.x > holder.screenWidth / 2) {
                            moveRight = true;
                        }
                    }
                    if (moveRight) {
                        // The step is a third of the finger's distance to the target edge. For
                        // example, with width 1080 and rawX 900, the step is 60 and the new
                        // right-based x is 1080 - 900 - 60 = 120. State 3 then reaches 0 in two
                        // more frames.
                        this.dockStep = (this.layoutState.screenWidth - rawX) / 3;
                        if (!this.layoutState.isDockedRight()) {
                            ballParams.x = this.layoutState.screenWidth - rawX - this.dockStep;
                            ballParams.gravity = Gravity.TOP | Gravity.RIGHT;
                        }
                    }
                    else {
                        this.dockStep = rawX / 3;
                        if (this.layoutState.isDockedRight()) {
                            ballParams.x = rawX - this.dockStep;
                            ballParams.gravity = Gravity.TOP | Gravity.LEFT;
                        }
                    }
                    // The state is set before the layout update, and onDraw carries the slide on
                    // from there.
                    this.state = 3;
                    this.windowManager.updateViewLayout(this, ballParams);
                }
            }
        }
        return super.onTouchEvent(motionEvent);
    }
}
