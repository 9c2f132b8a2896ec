package app.overlay;

import android.graphics.Canvas;

import app.base.ContentPanel;
import app.resource.ResIds;

import com.game.core.GameBean;

/**
 * A blinking notice: its image if one was set, else the text of its state in
 * ResIds.ACTION_TEXT. update() counts the frames that the blinking follows.
 */
public class ActionButton extends ContentPanel {
    public int image;
    public int[] layout;
    public int frame;

    public ActionButton(GameBean gameBean) {
        super(gameBean);
    }

    public void setImage(int image) {
        this.image = image;
    }

    public void setLayout(int[] layout) {
        this.layout = layout;
    }

    public void update() {
        this.frame++;
    }

    public void render(Canvas canvas) {
        // Shown for 15 frames, hidden for 5.
        if (this.state == 0 || this.frame % 20 >= 15) {
            return;
        }
        int[] at = this.layout != null ? this.layout : ResIds.ACTION_POS;
        if (this.image != 0) {
            drawIcon(canvas, this.image, at[0], at[1]);
        } else if (this.state < ResIds.ACTION_TEXT.length) {
            drawText(canvas, ResIds.ACTION_TEXT[this.state], at[0], at[1], getPaint(ResIds.ACTION_PAINT));
        }
    }
}
