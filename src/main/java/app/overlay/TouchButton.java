package app.overlay;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import app.base.ContentPanel;
import app.resource.ResIds;
import app.resource.ScreenScale;

import com.game.core.GameBean;

/**
 * An image button. Its state picks the image and place from ResIds.BUTTON_STATES; touches only
 * mark it pressed or clicked, and the scene acts on that in a later pass.
 */
public class TouchButton extends ContentPanel {
    public int image;
    public int pressedImage;
    public boolean pressed;
    public boolean clicked;
    public int[] layout;
    public int[] touchLayout;

    public TouchButton(GameBean gameBean) {
        super(gameBean);
    }

    public void setImage(int image) {
        this.image = image;
    }

    public void setPressedImage(int pressedImage) {
        this.pressedImage = pressedImage;
    }

    public void setPressed(boolean pressed) {
        this.pressed = pressed;
    }

    public void setClicked(boolean clicked) {
        this.clicked = clicked;
    }

    public void setLayout(int[] layout) {
        this.layout = layout;
    }

    public void setTouchLayout(int[] touchLayout) {
        this.touchLayout = touchLayout;
    }

    /** The state's row, or null where the state shows nothing. */
    public int[] row() {
        return this.state > 0 && this.state < ResIds.BUTTON_STATES.length ? ResIds.BUTTON_STATES[this.state] : null;
    }

    public int imageId() {
        int[] row = row();
        if (this.image == 0) {
            return row == null ? 0 : row[0];
        }
        return this.pressed && this.pressedImage != 0 ? this.pressedImage : this.image;
    }

    /** {x, y} in layout units: the layout if one was set, else the state's place. */
    public int[] position() {
        int[] row = row();
        if (this.layout != null) {
            return this.layout;
        }
        return row == null ? null : new int[] {row[1], row[2]};
    }

    /** Tests the touch area, in pixels, whether the button shows or not. */
    public boolean contains(int x, int y) {
        int[] area = this.touchLayout;
        if (area == null) {
            int[] at = position();
            int id = imageId();
            if (at == null || id == 0) {
                return false;
            }
            Drawable drawable = this.images.getDrawable(id);
            area = new int[] {at[0], at[1], (int) (drawable.getIntrinsicWidth() / ScreenScale.scaleX), (int) (drawable.getIntrinsicHeight() / ScreenScale.scaleY)};
        }
        float left = area[0] * ScreenScale.scaleX;
        float top = area[1] * ScreenScale.scaleY;
        return x >= left && x < left + area[2] * ScreenScale.scaleX && y >= top && y < top + area[3] * ScreenScale.scaleY;
    }

    public void draw(Canvas canvas) {
        int[] at = row() == null ? null : position();
        int id = imageId();
        if (at != null && id != 0) {
            drawIcon(canvas, id, at[0], at[1]);
        }
    }
}
