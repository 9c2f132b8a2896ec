/*
 * Tests MirrorScreen rules without a network: the pinch and pan thresholds, the rotation counter,
 * reporting a failed save, and closing after the host leaves. The constructor routes the GameBean
 * handler straight back to the screen's onMessage, so any message the screen posts returns to it
 * when the main looper runs. It also feeds one 640 x 376 blue JPEG frame so a frame state exists
 * before each test.
 */
package app.capture;

import static app.capture.ViewerTest.event;
import static app.capture.ViewerTest.tapArea;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import app.network.Packet;
import app.protocol.MessageFactory;
import app.resource.ResIds;

import com.game.core.GameBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MirrorRulesTest {
    public final GameBean gameBean = (GameBean) RuntimeEnvironment.getApplication();
    /**
     * Field initialisers run before the constructor body, so the screen already exists when the
     * handler lambda refers to it.
     */
    public final MirrorScreen screen = new MirrorScreen(this.gameBean);

    /** A MirrorScreen in state 1 showing one frame, its handler messages going back to it. */
    public MirrorRulesTest() {
        // Every message code the screen posts is handed back to its own onMessage; no activity is
        // involved.
        this.gameBean.handler = new Handler(Looper.getMainLooper(), message -> {
            this.screen.onMessage(message.what);
            return true;
        });
        this.screen.initViews();
        // State 1 is set directly instead of being reached through a join.
        this.screen.state = 1;
        Bitmap frame = Bitmap.createBitmap(640, 376, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.BLUE);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // onFrame takes the width, the height and the JPEG bytes, the form in which a host's frame
        // arrives.
        this.screen.onFrame(640, 376, jpeg.toByteArray());
    }

    /**
     * Reads one entry of the frame matrix, indexed by Matrix constants such as MSCALE_X and
     * MTRANS_X.
     */
    public float value(int index) {
        float[] values = new float[9];
        this.screen.frameState.matrix.getValues(values);
        return values[index];
    }

    @Test
    public void pinchScalesFromTheFifthMoveAndEachTouchPansAfresh() {
        float scale = value(Matrix.MSCALE_X);
        this.screen.onTouch(600, 300, event(MotionEvent.ACTION_DOWN, 600, 300));
        // Four two-finger moves, with gaps of 100, 110, 120 and 130, must leave the scale
        // unchanged.
        for (int gap = 100; gap <= 130; gap += 10) {
            this.screen.onTouch(600, 300, event(MotionEvent.ACTION_MOVE, 600, 300, 600 + gap, 300));
        }
        assertEquals(scale, value(Matrix.MSCALE_X), 0.001);
        // On the fifth move, a gap of 150 against the first gap of 100 gives 1.5 times the scale.
        // The ratio is therefore taken from the first two-finger sample.
        this.screen.onTouch(600, 300, event(MotionEvent.ACTION_MOVE, 600, 300, 750, 300));
        assertEquals(scale * 1.5F, value(Matrix.MSCALE_X), 0.001);
        this.screen.onTouch(600, 300, event(MotionEvent.ACTION_POINTER_UP, 600, 300, 750, 300));

        // A new press resets the pan. The first move only sets the reference point, so x stays put
        // even 200 px away; the next move pans by 910 - 900 = 10.
        this.screen.onTouch(700, 300, event(MotionEvent.ACTION_DOWN, 700, 300));
        float x = value(Matrix.MTRANS_X);
        this.screen.onTouch(700, 300, event(MotionEvent.ACTION_MOVE, 900, 300));
        assertEquals(x, value(Matrix.MTRANS_X), 0.001);
        this.screen.onTouch(700, 300, event(MotionEvent.ACTION_MOVE, 910, 300));
        assertEquals(x + 10, value(Matrix.MTRANS_X), 0.001);
    }

    @Test
    public void theTurnCounterWrapsAfterFourTurns() {
        // Two taps on the next area, followed by updateState, bring the screen to state 6, where
        // the rotate button works.
        tapArea(this.screen, ResIds.NEXT_BUTTON_TOUCH);
        tapArea(this.screen, ResIds.NEXT_BUTTON_TOUCH);
        this.screen.updateState();
        assertEquals(6, this.screen.state);
        // Each rotate tap raises itemIndex by one modulo 4: 1, 2, 3, and then back to 0 on the
        // fourth tap.
        for (int turn = 1; turn <= 4; turn++) {
            tapArea(this.screen, ResIds.ROTATE_BUTTON_TOUCH);
            this.screen.updateState();
            assertEquals(turn % 4, this.screen.counterView.itemIndex);
        }
    }

    @Test
    public void aFailedSaveIsReported() throws Exception {
        // Frame mode 1 is the mode the zoom tap switches to in ViewerTest; preview button state 5
        // is the save action of ResIds.BUTTON_STATES.
        this.screen.frameState.mode = 1;
        this.screen.previewButton.setState(5);
        // Before any frame has arrived: the save fails and writes nothing.
        Bitmap frame = this.screen.frameState.frames.remove(0);
        tapArea(this.screen, ResIds.PREVIEW_BUTTON_TOUCH);
        // saveState 3 marks the failure right after the tap.
        assertEquals(3, this.screen.frameState.saveState);
        File folder = new File(Environment.getExternalStorageDirectory(), "Wifiscreen");
        // The folder exists but holds no file.
        assertEquals(0, folder.list().length);
        // updateState turns saveState 3 into saveButton state 12, returns the preview button to 5
        // and clears saveState to 0. Any message posted along the way is run by the looper idle.
        this.screen.updateState();
        ShadowLooper.idleMainLooper();
        assertEquals(12, this.screen.saveButton.state);
        assertEquals(5, this.screen.previewButton.state);
        assertEquals(0, this.screen.frameState.saveState);
        // A file where the picture folder should be: the folder cannot be made.
        this.screen.frameState.frames.add(frame);
        // The empty folder is deleted and replaced by a plain file of the same name; both steps
        // must succeed for the setup to hold.
        assertTrue(folder.delete() && folder.createNewFile());
        tapArea(this.screen, ResIds.PREVIEW_BUTTON_TOUCH);
        assertEquals(3, this.screen.frameState.saveState);
    }

    @Test
    public void whenTheHostLeavesATouchClosesTheScreen() {
        // Packet 3 is the one ViewerTest sees the viewer send when it leaves; here it arrives from
        // the host's side.
        Packet bye = MessageFactory.create(3);
        this.screen.onPacketReceived(bye, 1);
        assertEquals(3, this.screen.state);
        assertEquals(3, this.screen.menuBar.state);
        this.screen.onTouch(600, 300, event(MotionEvent.ACTION_DOWN, 600, 300));
        // Ten rounds of updateState and onTick let the closing steps run until screenIndex is 2,
        // the menu scene.
        for (int tick = 0; tick < 10; tick++) {
            this.screen.updateState();
            this.screen.onTick(tick);
        }
        assertEquals(2, this.gameBean.screenIndex);
    }
}
