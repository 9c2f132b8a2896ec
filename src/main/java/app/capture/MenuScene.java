/*
 * Builds the menu's buttons in initViews, routes each touch-down to a dialog, a scene switch or a
 * host search, and draws the buttons, name, colour and search results each frame. search() fills
 * hosts from its own thread, so onTouch and drawOverlay copy the map before using it. Host rows
 * are drawn and accept taps only in state 2, which the search thread sets once its gathering
 * window ends.
 */
package app.capture;

import android.app.AlertDialog;
import android.graphics.Canvas;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.EditText;

import app.base.BaseScreen;
import app.base.LabelPaint;
import app.base.ContentPanel;
import app.network.Packet;
import app.overlay.TouchButton;
import app.protocol.MessageFactory;
import app.resource.ResIds;
import app.resource.ScreenScale;

import com.game.core.GameBean;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Scene 2: the player's name and colour, create (share this screen, scene 4) and join (look for
 * hosts, then watch the chosen one, scene 5). States: 0 idle, 1 looking for hosts, 2 looked.
 */
public class MenuScene extends BaseScreen {
    /**
     * Draws the title, name and colour box at scaled layout positions.
     */
    public ContentPanel panel;
    public TouchButton nameButton;
    public TouchButton colorButton;
    public TouchButton createButton;
    public TouchButton joinButton;
    /**
     * Recoloured from connectExtra on every frame, so a colour picked in the dialog shows on the
     * next frame.
     */
    public LabelPaint colorPaint;
    // the name of each host that answered, by its address
    public final Map<String, String> hosts = Collections.synchronizedMap(new LinkedHashMap<>());

    public MenuScene(GameBean gameBean) {
        super(gameBean);
    }

    @Override
    public void initViews() {
        this.panel = new ContentPanel(this.gameBean);
        this.nameButton = button(8, ResIds.NAME_BUTTON_LAYOUT);
        // The colour button has no image or layout. Its touch area comes from COLOR_BOX, which
        // holds left, top, right and bottom, turned into left, top, width and height: {100, 200,
        // 160, 240} becomes {100, 200, 60, 40}.
        this.colorButton = button(0, null);
        int[] box = ResIds.COLOR_BOX;
        this.colorButton.setTouchLayout(new int[] {box[0], box[1], box[2] - box[0], box[3] - box[1]});
        this.createButton = button(9, ResIds.CREATE_BUTTON_LAYOUT);
        this.joinButton = button(10, ResIds.JOIN_BUTTON_LAYOUT);
        this.colorPaint = new LabelPaint(this.gameBean.connectExtra);
    }

    public TouchButton button(int image, int[] layout) {
        TouchButton button = new TouchButton(this.gameBean);
        button.setImage(image);
        button.setLayout(layout);
        // State 1 makes the button visible, since state 0 hides it.
        button.setState(1);
        return button;
    }

    @Override
    public void onTouch(float x, float y, MotionEvent event) {
        // Only a touch-down acts, so a single tap triggers one action rather than one per move or
        // lift.
        if (event.getAction() != MotionEvent.ACTION_DOWN) {
            return;
        }
        int touchX = (int) x;
        int touchY = (int) y;
        if (this.nameButton.contains(touchX, touchY)) {
            // The dialogs are built later on gameBean.handler's thread, not inside this touch
            // callback.
            this.gameBean.handler.post(this::askName);
        } else if (this.colorButton.contains(touchX, touchY)) {
            this.gameBean.handler.post(this::pickColor);
        } else if (this.createButton.contains(touchX, touchY)) {
            this.gameBean.screenIndex = 4;
        } else if (this.joinButton.contains(touchX, touchY)) {
            // A tap on join is ignored while a search runs, so searches started from here never
            // overlap.
            if (this.state != 1) {
                search();
            }
        } else {
            int[] list = ResIds.HOST_LIST;
            // Converts the touch back to layout units, subtracts the list's top and divides by the
            // row height. With list[1] 400 and list[2] 40, a layout y of 485 gives floor(2.125) =
            // 2, the third host. Using floor makes a touch just above the list negative rather
            // than 0.
            int row = (int) Math.floor((y / ScreenScale.scaleY - list[1]) / list[2]);
            List<String> addresses = new ArrayList<>(this.hosts.keySet());
            if (this.state == 2 && row >= 0 && row < addresses.size() && x >= list[0] * ScreenScale.scaleX && x < (list[0] + list[3]) * ScreenScale.scaleX) {
                // peerName gets the host's address, the map key, not its answered name.
                this.gameBean.peerName = addresses.get(row);
                this.gameBean.screenIndex = 5;
            }
        }
    }

    public void askName() {
        EditText input = new EditText(this.gameBean.activity);
        input.setText(this.gameBean.playerName);
        new AlertDialog.Builder(this.gameBean.activity).setTitle("Your name").setView(input)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // connectText is kept equal to the name that was just entered.
                    this.gameBean.playerName = input.getText().toString();
                    this.gameBean.connectText = this.gameBean.playerName;
                }).show();
    }

    public void pickColor() {
        new ColorPickerDialog(this.gameBean.activity, color -> this.gameBean.connectExtra = color, this.gameBean.connectExtra).show();
    }

    /** Asks the search address for hosts on UDP 19919 and gathers the answers for 1.5 s. */
    public void search() {
        // Setting state 1 and clearing hosts before the thread starts means the next frame shows
        // the waiting text with no old rows.
        this.state = 1;
        this.hosts.clear();
        String address = this.gameBean.searchAddress();
        new Thread(() -> {
            try (DatagramSocket socket = new DatagramSocket()) {
                socket.setBroadcast(true);
                // The 250 ms timeout makes receive return regularly, so the loop can check the 1.5
                // s deadline even when nothing answers.
                socket.setSoTimeout(250);
                byte[] ask = MessageFactory.create(4).toBytes();
                socket.send(new DatagramPacket(ask, ask.length, InetAddress.getByName(address), 19919));
                byte[] buffer = new byte[1024];
                long end = System.currentTimeMillis() + 1500;
                while (System.currentTimeMillis() < end) {
                    DatagramPacket datagram = new DatagramPacket(buffer, buffer.length);
                    try {
                        socket.receive(datagram);
                    } catch (SocketTimeoutException e) {
                        continue;
                    }
                    Packet answer = Packet.read(buffer, datagram.getLength());
                    // Only host answers are stored. A host that answers twice keeps its first row
                    // but takes the latest name.
                    if (answer.id == 5) {
                        this.hosts.put(datagram.getAddress().getHostAddress(), answer.text);
                    }
                }
            } catch (IOException e) {
                Log.v("TEST", "search " + e);
            }
            // Reached after success or an IOException alike, so a failed search with no hosts
            // shows the no-host text.
            this.state = 2;
        }).start();
    }

    @Override
    public void drawOverlay(Canvas canvas) {
        LabelPaint textPaint = this.gameBean.getPaint(24);
        this.panel.drawIcon(canvas, 4, ResIds.TITLE_POS[0], ResIds.TITLE_POS[1]);
        this.nameButton.draw(canvas);
        this.panel.drawText(canvas, this.gameBean.playerName, ResIds.NAME_TEXT_POS[0], ResIds.NAME_TEXT_POS[1], textPaint);
        int[] box = ResIds.COLOR_BOX;
        this.colorPaint.setColor(this.gameBean.connectExtra);
        this.panel.drawRoundRect(canvas, box[0], box[1], box[2], box[3], this.colorPaint);
        this.panel.drawText(canvas, "\u2190 your colour", ResIds.COLOR_TEXT_POS[0], ResIds.COLOR_TEXT_POS[1], textPaint);
        this.createButton.draw(canvas);
        this.joinButton.draw(canvas);
        int[] list = ResIds.HOST_LIST;
        List<Map.Entry<String, String>> found;
        // The copy is made under the map's lock because the search thread may be adding hosts
        // while this iterates.
        synchronized (this.hosts) {
            found = new ArrayList<>(this.hosts.entrySet());
        }
        String status = this.state == 1 ? "Looking for hosts\u2026" : this.state == 2 && found.isEmpty() ? "No host found" : null;
        if (status != null) {
            this.panel.drawText(canvas, status, list[0], list[1], textPaint);
        }
        // Row i is drawn i row heights below the list's top, which is the same row arithmetic
        // onTouch inverts, and in the same insertion order.
        for (int i = 0; this.state == 2 && i < found.size(); i++) {
            Map.Entry<String, String> host = found.get(i);
            this.panel.drawText(canvas, host.getValue() + "  (" + host.getKey() + ")", list[0], list[1] + i * list[2], textPaint);
        }
    }
}
