package app.overlay;

import android.graphics.Canvas;

import com.game.core.GameBean;

/** A TouchButton that its scene draws with render. */
public class IconButton extends TouchButton {
    public IconButton(GameBean gameBean) {
        super(gameBean);
    }

    public void render(Canvas canvas) {
        draw(canvas);
    }
}
