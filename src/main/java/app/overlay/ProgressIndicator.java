package app.overlay;

import android.graphics.Canvas;

import app.base.ContentPanel;

import com.game.core.GameBean;

/**
 * The fade that ends a scene. State 3 is idle; setState(1) starts it, and after eight updates it
 * reaches state 2 with the screen covered.
 */
public class ProgressIndicator extends ContentPanel {
    public int step;

    public ProgressIndicator(GameBean gameBean) {
        super(gameBean);
    }

    @Override
    public void setState(int state) {
        this.state = state;
        this.step = 0;
    }

    public void update(long tick) {
        if (this.state == 1 && ++this.step >= 8) {
            this.state = 2;
        }
    }

    public void render(Canvas canvas) {
        // Paints 18 down to 11 are black with alpha 45 up to 255.
        if (this.state == 1) {
            canvas.drawPaint(getPaint(18 - this.step));
        } else if (this.state == 2) {
            canvas.drawPaint(getPaint(11));
        }
    }
}
