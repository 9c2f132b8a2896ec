package app.overlay;

import android.graphics.Canvas;

import com.game.core.GameBean;

/** A line of text that its scene draws with render. */
public class StatusIndicator extends OverlayRenderer {
    public StatusIndicator(GameBean gameBean) {
        super(gameBean);
    }

    public void render(Canvas canvas) {
        draw(canvas);
    }
}
