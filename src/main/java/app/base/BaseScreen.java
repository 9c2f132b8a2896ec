package app.base;

import android.graphics.Canvas;
import android.view.MotionEvent;

import com.game.core.GameBean;

/**
 * A scene that MainActivity shows: each frame runs updateState, onTick and drawOverlay. A scene
 * is shown anew with state 0 after initViews.
 */
public class BaseScreen {
    public GameBean gameBean;
    public int state;

    public BaseScreen(GameBean gameBean) {
        this.gameBean = gameBean;
    }

    public void initViews() {
    }

    public void updateState() {
    }

    public void onTick(long tick) {
    }

    public void drawOverlay(Canvas canvas) {
    }

    public void onTouch(float x, float y, MotionEvent event) {
    }

    /** Handler messages 10 and 15. */
    public void onMessage(int message) {
    }

    /** The back key, and the end of a capture. */
    public void stopCapture() {
    }

    public void onSignal(int signal) {
    }
}
