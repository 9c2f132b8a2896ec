/*
 * Frames arrive through onFrame, which refits the transform when the size changes and queues
 * decoded bitmaps in the FrameState shared with the display holder and frame server. drawOverlay
 * drains that queue and draws the head through FrameState's matrix, which touch gestures and the
 * settings buttons edit. A save sets FrameState.saveState in onTouch, and updateState turns the
 * result into button changes on a later pass. Leaving goes through the handler: stopCapture posts
 * message 10, onMessage sends the leave packet, and states 4 and 5 wait for the timer view before
 * stopServer runs and screenIndex is set to 2.
 */
package app.capture;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Environment;
import android.util.Log;
import android.view.MotionEvent;

import app.resource.ResIds;
import app.resource.ScreenScale;
import app.network.FrameServer;
import app.network.NetController;
import app.network.Packet;
import app.network.Peer;
import app.network.ScreenCallback;
import app.overlay.ActionButton;
import app.overlay.DirectionPad;
import app.overlay.IconButton;
import app.overlay.OverlayRenderer;
import app.overlay.PreviewHolder;
import app.overlay.ProgressIndicator;
import app.overlay.TouchButton;
import app.base.BaseScreen;
import app.base.LabelPaint;
import app.protocol.MessageFactory;

import com.game.core.GameBean;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.Calendar;

/**
 * Screen that shows frames sent by the peer, lets the user pan, pinch-zoom and rotate them, and
 * saves the current frame as a PNG. One state machine, advanced by updateState(), touch, network
 * callbacks and handler commands, drives everything.
 */
public class MirrorScreen extends BaseScreen
        implements ScreenCallback {
    public TouchButton nextButton;
    public FrameState frameState;
    public IconButton previewButton;
    public TouchButton refreshButton;
    public PreviewHolder displayHolder;
    public DirectionPad rotator;
    public NetController connection;
    public TouchButton zoomButton;
    public boolean clientReady;
    public OverlayRenderer shutterView;
    public OverlayRenderer counterView;
    public OverlayRenderer overlayView;
    // true while a touch that started outside the next button is being tracked
    public boolean tracking;
    public TouchButton panButton;
    public TouchButton rotateButton;
    public ActionButton menuBar;
    public OverlayRenderer saveButton;
    public ProgressIndicator timerView;
    /**
     * Counts updateState passes spent in state 4; closing starts once it reaches 5.
     */
    public int idleTicks;

    public MirrorScreen(GameBean gameBean) {
        super(gameBean);
    }


    @Override
    public void initViews() {
        this.connection = this.gameBean.netController;
        this.menuBar = new ActionButton(this.gameBean);
        this.menuBar.setLayout(ResIds.MENU_BAR_LAYOUT);
        this.frameState = new FrameState();
        this.displayHolder = new PreviewHolder(this.gameBean);
        // The holder gets the same FrameState instance, so gestures applied to it here show up in
        // drawOverlay.
        this.displayHolder.frameState = this.frameState;
        this.previewButton = new IconButton(this.gameBean);
        this.previewButton.setLayout(ResIds.PREVIEW_BUTTON_LAYOUT);
        this.previewButton.setTouchLayout(ResIds.PREVIEW_BUTTON_TOUCH);
        this.saveButton = new OverlayRenderer(this.gameBean);
        this.saveButton.setLayout(ResIds.SAVE_NOTICE_LAYOUT);
        this.shutterView = new OverlayRenderer(this.gameBean);
        this.shutterView.setState(5);

        this.nextButton = new TouchButton(this.gameBean);
        this.nextButton.setLayout(ResIds.NEXT_BUTTON_LAYOUT);
        this.nextButton.setTouchLayout(ResIds.NEXT_BUTTON_TOUCH);

        this.rotator = new DirectionPad(this.gameBean);

        this.zoomButton = new TouchButton(this.gameBean);
        this.zoomButton.setLayout(ResIds.ZOOM_BUTTON_LAYOUT);
        this.zoomButton.setTouchLayout(ResIds.ZOOM_BUTTON_TOUCH);

        this.refreshButton = new TouchButton(this.gameBean);
        this.refreshButton.setLayout(ResIds.REFRESH_BUTTON_LAYOUT);
        this.refreshButton.setTouchLayout(ResIds.REFRESH_BUTTON_TOUCH);

        this.panButton = new TouchButton(this.gameBean);
        this.panButton.setLayout(ResIds.PAN_BUTTON_LAYOUT);
        this.panButton.setTouchLayout(ResIds.PAN_BUTTON_TOUCH);

        this.rotateButton = new TouchButton(this.gameBean);
        this.rotateButton.setLayout(ResIds.ROTATE_BUTTON_LAYOUT);
        this.rotateButton.setTouchLayout(ResIds.ROTATE_BUTTON_TOUCH);

        this.counterView = new OverlayRenderer(this.gameBean);
        this.overlayView = new OverlayRenderer(this.gameBean);
        this.timerView = new ProgressIndicator(this.gameBean);
        this.timerView.setState(3);

    }


    @Override
    public void onTouch(float f, float f1, MotionEvent motionevent) {
        // Coordinates are truncated to ints for the button hit tests, while gestures read the
        // event's float values.
        int touchX = (int) f;
        int touchY = (int) f1;

        if (this.state == 1) {
            int fingerCount = motionevent.getPointerCount();
            if (motionevent.getAction() == MotionEvent.ACTION_DOWN) {
                if (this.nextButton.contains(touchX, touchY)) {
                    // The first tap shows the next button for the current mode (13 for pan and
                    // zoom, 17 for capture). A tap while it is shown marks it clicked, and updateState()
                    // then opens the settings controls.
                    if (this.nextButton.state != 13 && this.nextButton.state != 17) {
                        int mode = this.frameState.mode;
                        if (mode == 0) {
                            this.nextButton.setState(13);
                        }
                        else if (mode == 1) {
                            this.nextButton.setState(17);
                        }
                    }
                    else {
                        this.nextButton.setClicked(true);
                    }

                }
                else {
                    FrameState fs = this.frameState;
                    int mode = fs.mode;
                    if (mode == 0) {
                        if (fingerCount == 1) {
                            // A single-finger press starts a pan: -1 marks that there is no
                            // previous point yet, and a pinch distance of 0 makes the next
                            // two-finger move take a fresh baseline.
                            fs.lastX = -1F;
                            fs.lastY = -1F;
                            fs.lastPinchDist = 0.0D;
                        }
                    }
                    else if (mode == 1 && fs.saveState == 0 && this.previewButton.contains(touchX, touchY)) {
                        // Saving runs synchronously within this touch; saveState 1 keeps further
                        // presses from starting another save until updateState sets it back to 0.
                        this.frameState.saveState = 1;
                        this.previewButton.setState(6);
                        // Save the current frame with a label drawn on it as a PNG file
                        FrameState saving = this.frameState;
                        Calendar cal = Calendar.getInstance();
                        // The date and time fields are appended without padding or separators.
                        String fileName = new StringBuilder("image_")
                                .append(cal.get(Calendar.YEAR)).append(cal.get(Calendar.MONTH) + 1).append(cal.get(Calendar.DAY_OF_MONTH)).append("_")
                                .append(cal.get(Calendar.HOUR_OF_DAY)).append(cal.get(Calendar.MINUTE)).append(cal.get(Calendar.MILLISECOND))
                                .toString();
                        // savedPath is the relative path shown in the save notice, while fullPath
                        // is the file actually written under external storage.
                        saving.savedPath = "/Wifiscreen/" + fileName + ".png";
                        String folderPath = Environment.getExternalStorageDirectory() + "/Wifiscreen/";
                        String fullPath = folderPath + fileName + ".png";
                        try {
                            // If the folder cannot be created, opening the stream throws
                            // FileNotFoundException, which marks the save failed.
                            File wifiFolder = new File(folderPath);
                            if (!wifiFolder.exists()) {
                                wifiFolder.mkdirs();
                            }
                            File imageFile = new File(fullPath);
                            // Uses the oldest pending frame, the same one drawOverlay shows. With
                            // none yet, the save fails before any file is opened.
                            Bitmap figure = saving.frames.get(0);
                            // The copy is mutable so a Canvas can draw on it, and the queued frame
                            // itself stays unlabeled.
                            figure = figure.copy(Bitmap.Config.ARGB_8888, true);
                            // The label layout is given for a 1280x752 frame and scaled to this
                            // one: a 1920-wide frame gives a wRatio of 1.5, so the text size and x
                            // grow by half.
                            float wRatio = figure.getWidth() / 1280.0F;
                            float hRatio = figure.getHeight() / 752.0F;
                            int txtSize = (int) (ResIds.CAPTURE_LABEL_LAYOUT[2] * wRatio);
                            LabelPaint tPaint = new LabelPaint(255, 255, 255, 255, txtSize);
                            tPaint.setTextAlign(Paint.Align.RIGHT);
                            float tx = ResIds.CAPTURE_LABEL_LAYOUT[0] * wRatio;
                            float ty = ResIds.CAPTURE_LABEL_LAYOUT[1] * hRatio;
                            Canvas canvas = new Canvas(figure);
                            FrameState.drawLabel(canvas, ResIds.CAPTURE_LABEL, tx, ty, tPaint);
                            // try-with-resources closes the stream even when compress or flush
                            // throws, and the resulting IOException marks the save failed.
                            try (FileOutputStream fileOut = new FileOutputStream(imageFile)) {
                                figure.compress(Bitmap.CompressFormat.PNG, 100, fileOut);
                                fileOut.flush();
                            }
                            // updateState() picks up 2 (saved) or 3 (failed) on its next pass and updates
                            // the buttons.
                            saving.saveState = 2;
                        }
                        catch (FileNotFoundException ex) {
                            ex.printStackTrace();
                            // A failure leads updateState() to post message 15, which onMessage uses to
                            // hide the notice and restore the preview button.
                            saving.saveState = 3;
                            Log.v("TEST", new StringBuilder("FileNotFoundException:")
                                    .append(ex.toString()).toString());
                        }
                        catch (IOException ex2) {
                            ex2.printStackTrace();
                            saving.saveState = 3;
                            Log.v("TEST", new StringBuilder("IOException:")
                                    .append(ex2.toString()).toString());
                        }
                        catch (IndexOutOfBoundsException ex3) {
                            // No frame has arrived yet: the save fails as above.
                            saving.saveState = 3;
                        }
                    }
                    // Any press outside the next button starts tracking and hides that button; in
                    // capture mode this does not pan, since moves are handled only in mode 0.
                    this.tracking = true;
                    this.nextButton.setState(0);
                }
                // Every press in the mirroring state hides the save notice.
                this.saveButton.setState(0);
            }
            else if (motionevent.getAction() == MotionEvent.ACTION_MOVE) {
                if (this.tracking && this.frameState.mode == 0) {
                    if (fingerCount == 2) {
                        float x0 = motionevent.getX(0);
                        float y0 = motionevent.getY(0);
                        float x1 = motionevent.getX(1);
                        float y1 = motionevent.getY(1);
                        // Pinch zoom: scale by the change of the finger distance once a few samples are in
                        FrameState fs = this.frameState;
                        float dx = Math.abs(x0 - x1);
                        float dy = Math.abs(y0 - y1);
                        double currentDist = Math.sqrt(dy * dy + dx * dx);
                        // The first two-finger move only records a baseline. Scaling starts on the
                        // fifth move, once pinchSamples is above 3, and each step then uses the
                        // ratio to the previous distance. Going from 200 to 250 pixels gives 1.25,
                        // applied about the frame center in frame coordinates.
                        if (fs.lastPinchDist == 0.0D) {
                            fs.lastPinchDist = currentDist;
                            fs.pinchSamples = 0;
                        }
                        else if (fs.pinchSamples > 3) {
                            fs.pinchScale = (float) (currentDist / fs.lastPinchDist);
                            fs.zoom *= fs.pinchScale;
                            fs.matrix.preScale(fs.pinchScale, fs.pinchScale,
                                    fs.viewWidth / 2,
                                    fs.viewHeight / 2);
                            fs.lastPinchDist = currentDist;
                        }
                        ++fs.pinchSamples;
                    }
                    else if (fingerCount == 1) {
                        float x = motionevent.getX();
                        float y = motionevent.getY();
                        float lastX = this.frameState.lastX;
                        // The first move after a press only records the point; later moves shift
                        // the matrix by the finger's change in screen coordinates.
                        if (lastX != -1F) {
                            float lastY = this.frameState.lastY;
                            if (lastY != -1F)
                                this.frameState.matrix.postTranslate(x - lastX, y - lastY);
                        }

                        this.frameState.lastX = x;
                        this.frameState.lastY = y;
                    }
                }
            }
            else if (motionevent.getAction() == MotionEvent.ACTION_UP) {
                // Lifting the last finger ends tracking, so a new press is needed to pan or zoom
                // again.
                this.tracking = false;
            }
            else if (motionevent.getAction() == MotionEvent.ACTION_POINTER_UP && this.frameState.mode == 0) {
                boolean isTwoFinger = (fingerCount == 2);
                // When one of two fingers lifts, the pan point and pinch baseline are cleared and
                // tracking ends, so the remaining finger does not move the frame until a new
                // press.
                if (this.tracking & isTwoFinger) {
                    this.frameState.lastPinchDist = 0.0D;
                    this.frameState.lastX = -1F;
                    this.frameState.lastY = -1F;
                }
                this.tracking = false;
            }

        }
        else if (this.state == 6) {
            if (motionevent.getAction() == MotionEvent.ACTION_DOWN) {
                // Pan and rotate respond only while in states 15 and 16, which updateButtons sets
                // only in pan and zoom mode; refresh and zoom respond here in either mode.
                if (this.panButton.contains(touchX, touchY) && this.panButton.state == 15) {
                    this.panButton.setClicked(true);
                }
                else if (this.rotateButton.contains(touchX, touchY) && this.rotateButton.state == 16) {
                    this.rotateButton.setClicked(true);
                }
                else if (this.refreshButton.contains(touchX, touchY)) {
                    this.refreshButton.setClicked(true);
                }
                else if (this.zoomButton.contains(touchX, touchY)) {
                    this.zoomButton.setClicked(true);
                }

            }
        }
        else if (this.state == 3) {
            // After the peer has closed, any press starts the same closing sequence as
            // stopCapture.
            if (motionevent.getAction() == MotionEvent.ACTION_DOWN) {
                this.timerView.setState(1);
                this.state = 5;
            }
        }
    }

    @Override
    public void onMessage(int msgWhat) {
        // Message 10, posted by stopCapture, tells the peer we are leaving (packet 3, value 1). State
        // 4 then waits a few ticks before closing.
        if (msgWhat == 10) {
            this.menuBar.setState(2);

            NetController cc = this.connection;
            Packet pk = MessageFactory.create(3);
            pk.value = 1;
            cc.send(pk);
            this.state = 4;
        }
        else if (msgWhat == 15) {
            // Message 15 is posted by updateState() after a failed save.
            this.saveButton.setState(12);
            this.previewButton.setState(5);
        }
    }

    // States: 0 connect, 2 wait for client, 1 mirroring, 6 settings, 3 closed by peer, 4 leaving, 5 closing
    @Override
    public void updateState() {
        if (this.state == 0) {
            NetController cc = this.connection;
            // Register as callback before start() so no incoming message is missed. onPacketReceived
            // handles only source type 1, the peer added here.
            cc.callback = this;
            Peer peer = new Peer();
            peer.name = this.gameBean.peerName;
            peer.type = 1;
            cc.peers.put(1, peer);
            cc.start();
            // The connect packet carries gameBean's connect fields and value 1; the screen then
            // waits in state 2 for the ready packet.
            Packet pk = MessageFactory.create(1);
            pk.extra = this.gameBean.connectExtra;
            pk.text = this.gameBean.connectText;
            pk.value = 1;
            cc.send(pk);
            this.menuBar.setState(5);
            this.state = 2;

        }
        else if (this.state == 2) {
            // clientReady is set by onPacketReceived when packet 2 arrives. The frame server thread is
            // started once, here, and mirroring begins in pan and zoom mode.
            if (this.clientReady) {
                this.frameState.mode = 0;
                this.nextButton.setState(13);
                FrameServer server = this.gameBean.frameServer;
                server.screen = this;
                server.netController = this.connection;
                server.frameState = this.frameState;
                Thread thread = server.thread = new Thread(server);
                server.running = true;
                thread.start();
                this.displayHolder.state = 1;
                this.menuBar.setState(0);

                this.state = 1;
            }
        }
        else if (this.state == 1) {
            // Each save result is handled once: resetting saveState to 0 also lets onTouch accept
            // the next save.
            if (this.frameState.saveState == 2) {
                this.saveButton.text = this.frameState.savedPath;
                this.saveButton.setState(7);
                this.previewButton.setState(5);
                this.frameState.saveState = 0;
            }
            else if (this.frameState.saveState == 3) {
                this.gameBean.handler.sendEmptyMessage(15);
                this.frameState.saveState = 0;
            }

            // A click on the shown next button opens settings with the controls for the current
            // mode, and clicked is cleared so this step runs once.
            if (this.nextButton.clicked) {
                this.updateButtons();
                this.rotator.setState(1);
                this.refreshButton.setState(14);
                this.zoomButton.setState(10);
                this.state = 6;
                this.nextButton.setClicked(false);
            }


        }
        else if (this.state == 4) {
            // Gives the leave packet five passes before the timer view starts; the sixth pass
            // moves to state 5.
            if (idleTicks < 5) {
                idleTicks++;
            }
            else {
                this.timerView.setState(1);
                this.state = 5;
            }
        }
        else if (this.state == 5) {
            // Closing finishes only once the timer view reports state 2; networking is then
            // stopped and screenIndex is set to 2.
            if (this.timerView.state == 2) {
                stopServer();
                this.gameBean.screenIndex = 2;
            }
        }
        else if (this.state == 6) {
            // Only one of pan, rotate and refresh is handled per pass, while zoom is checked
            // separately and can act in the same pass.
            if (this.panButton.clicked) {
                // resetMatrix also sets quarterTurns to 0, so the counter shows no rotation.
                this.frameState.resetMatrix();
                this.counterView.itemIndex = this.frameState.quarterTurns;
                this.panButton.setClicked(false);
            }
            else if (this.rotateButton.clicked) {
                FrameState fs = this.frameState;
                // quarterTurns cycles from 0 to 3: from 3 it goes to 4 and wraps to 0. Meanwhile
                // the matrix gains another 90 degree turn about the frame center in frame
                // coordinates.
                fs.quarterTurns = fs.quarterTurns + 1;
                if (this.frameState.quarterTurns > 3) {
                    this.frameState.quarterTurns = 0;
                }
                this.frameState.matrix.preRotate(90F, this.frameState.viewWidth / 2, this.frameState.viewHeight / 2);
                this.counterView.itemIndex = this.frameState.quarterTurns;
                this.rotateButton.setClicked(false);
            }
            else if (this.refreshButton.clicked) {
                FrameState fs = this.frameState;
                int mode = fs.mode;
                if (mode == 0) {
                    // Toggles between pan and zoom mode (0) and capture mode (1); updateButtons
                    // then swaps the visible controls.
                    fs.mode = 1;
                }
                else if (mode == 1) {
                    fs.mode = 0;
                }
                this.updateButtons();
                this.refreshButton.setClicked(false);
            }

            if (this.zoomButton.clicked) {
                // The zoom button closes settings: the settings controls are hidden and mirroring
                // resumes in state 1.
                this.rotator.setState(0);
                this.refreshButton.setState(0);
                this.zoomButton.setState(0);
                this.panButton.setState(0);
                this.rotateButton.setState(0);
                this.counterView.setState(0);
                this.zoomButton.setClicked(false);
                this.state = 1;
            }
        }
    }


    public final void updateButtons() {
        // rotator.mode selects which icon drawOverlay draws. Pan and zoom mode shows the pan,
        // rotate and counter controls. Capture mode hides them and sets previewButton to state 5,
        // the same state restored after each save.
        this.rotator.mode = this.frameState.mode;
        if (this.frameState.mode == 0) {
            this.nextButton.setState(13);
            this.panButton.setState(15);
            this.rotateButton.setState(16);
            this.counterView.setState(6);
            this.previewButton.setState(0);
        }
        else if (this.frameState.mode == 1) {
            this.nextButton.setState(17);
            this.panButton.setState(0);
            this.rotateButton.setState(0);
            this.counterView.setState(0);
            this.previewButton.setState(5);
        }
    }

    @Override
    public void stopCapture() {
        // In state 3 networking is already stopped, so closing starts directly. In states 4 and 5
        // leaving is already under way and the call is ignored. Otherwise message 10 is posted,
        // and onMessage sends the leave packet.
        if (this.state == 3) {
            this.timerView.setState(1);
            this.state = 5;
        }
        else if (this.state != 4 && this.state != 5) {
            this.gameBean.handler.sendEmptyMessage(10);
        }
    }

    @Override
    public void drawOverlay(Canvas canvas) {
        if (this.displayHolder.state == 1) {
            FrameState fs = this.displayHolder.frameState;
            Bitmap bitmap = null;
            // With two or more frames pending, the oldest is dropped and the next is drawn, so
            // three shrink to two. A single frame is drawn again without removal, keeping the last
            // image on screen. With none nothing is drawn, and a null bitmap is skipped.
            if (fs.frames.size() != 1) {
                if (fs.frames.size() > 1) {
                    fs.frames.remove(0);
                    bitmap = fs.frames.get(0);
                }
            }
            else {
                bitmap = fs.frames.get(0);
            }

            if (bitmap != null) {
                Matrix m = this.displayHolder.frameState.matrix;
                canvas.save();
                canvas.drawBitmap(bitmap, m, null);
                canvas.restore();
            }
        }
        // Overlays are drawn in this order, each later one on top of the earlier ones.
        this.previewButton.render(canvas);
        this.saveButton.draw(canvas);
        this.overlayView.draw(canvas);
        this.shutterView.draw(canvas);
        this.nextButton.draw(canvas);
        if (this.rotator.state == 1) {
            this.rotator.drawIcon(canvas, 1, this.rotator.x, this.rotator.y);
            if (this.rotator.mode == 0) {
                this.rotator.drawIcon(canvas, 39, ResIds.ROTATOR_ICON_POS[0], ResIds.ROTATOR_ICON_POS[1]);
            }
            else if (this.rotator.mode == 1) {
                this.rotator.drawIcon(canvas, 40, ResIds.ROTATOR_ICON_POS[0], ResIds.ROTATOR_ICON_POS[1]);
            }

        }
        this.refreshButton.draw(canvas);
        this.zoomButton.draw(canvas);
        this.panButton.draw(canvas);
        this.rotateButton.draw(canvas);
        this.counterView.draw(canvas);
        this.menuBar.render(canvas);
        this.timerView.render(canvas);
    }

    @Override
    public void onSignal(int signal) {
    }

    @Override
    public void onTick(long time) {
        // Advances the menu bar and the timer view with the tick time.
        this.menuBar.update();
        this.timerView.update(time);
    }

    @Override
    public void onPacketReceived(Packet msg, int srcType) {
        if (srcType == 1) {
            // Packet 2 means the client is ready. Packet 3 means the peer is closing: networking
            // stops and state 3 waits for a touch or stopCapture to start closing.
            if (msg.id == 2) {
                this.clientReady = true;
            }
            else if (msg.id == 3) {
                this.menuBar.setState(3);
                this.stopServer();
                this.state = 3;
            }
        }
    }

    public final void stopServer() {
        // The server socket is null-checked, a failed close is only printed, and running is
        // cleared either way.
        this.connection.stop();
        FrameServer server = this.gameBean.frameServer;
        ServerSocket socket = server.serverSocket;
        if (socket != null) {
            try {
                socket.close();
            }
            catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        server.running = false;
    }

    /**
     * When the frame's width or height changes, refit: scale is the smaller of the two
     * screen-to-frame ratios so the whole frame fits. A 1280x720 frame on a 1920x1200
     * screen gives ratios 1.5 and about 1.67, so 1.5.
     */
    public void onFrame(int width, int height, byte[] data) {
        // A size change also clears rotation, through resetMatrix.
        if (width != this.frameState.viewWidth || height != this.frameState.viewHeight) {
            this.frameState.viewWidth = width;
            this.frameState.viewHeight = height;

            float scaleX = (float) ScreenScale.width / width;
            float scaleY = (float) ScreenScale.height / height;
            this.frameState.scale = (scaleY > scaleX) ? scaleX : scaleY;
            this.frameState.resetMatrix();
        }

        // Keep at most three pending frames
        FrameState fs = this.frameState;
        // frames holds at most three: a frame is added only while two or fewer are queued, and
        // later ones are dropped until drawOverlay consumes some. A decode failure adds null,
        // which drawOverlay skips.
        if (data != null && fs.frames.size() <= 2) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            fs.frames.add(bitmap);
        }
        this.overlayView.setState(0);
    }


}
