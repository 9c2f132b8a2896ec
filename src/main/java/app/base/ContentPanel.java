/*
 * Keeps the game bean and its drawable loader, and turns layout positions into screen pixels by
 * multiplying them by the ScreenScale factors before drawing icons, text and rounded rectangles
 * onto a canvas. ActionButton and OverlayRenderer call these helpers from their own draw methods,
 * and MenuScene uses one directly.
 */
package app.base;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import app.capture.FrameState;
import app.resource.ScreenScale;
import app.scene.cache.ResourceDrawableLoader;

import com.game.core.GameBean;

/**
 * Something drawn on a scene or an overlay window. State 0 hides it. Positions handed to drawIcon
 * and drawRoundRect are in units of the 1280 x 752 layout.
 */
public class ContentPanel {
    public GameBean gameBean;
    public ResourceDrawableLoader images;
    public int state;
    public int centerX;
    public int centerY;

    public ContentPanel(GameBean gameBean) {
        this.gameBean = gameBean;
        // The loader is taken once, so this panel keeps whichever loader gameBean held when it was
        // built.
        this.images = gameBean.images;
    }

    public void setState(int state) {
        this.state = state;
    }

    public LabelPaint getPaint(int id) {
        return this.gameBean.getPaint(id);
    }

    public void drawIcon(Canvas canvas, int id, int x, int y) {
        Drawable drawable = this.images.getDrawable(id);
        // Only the top-left corner is scaled and truncated: x 100 at scaleX 1.5 gives left 150,
        // while the size stays the drawable's intrinsic size.
        int left = (int) (x * ScreenScale.scaleX);
        int top = (int) (y * ScreenScale.scaleY);
        drawable.setBounds(left, top, left + drawable.getIntrinsicWidth(), top + drawable.getIntrinsicHeight());
        drawable.draw(canvas);
    }

    public void drawText(Canvas canvas, String text, int x, int y, LabelPaint paint) {
        // Unlike drawIcon, the scaled position stays a float and is not truncated.
        FrameState.drawLabel(canvas, text, x * ScreenScale.scaleX, y * ScreenScale.scaleY, paint);
    }

    public void drawRoundRect(Canvas canvas, int left, int top, int right, int bottom, LabelPaint labelPaint) {
        // All four edges are scaled, but the corner radius is passed as ScreenScale holds it.
        RectF rect = new RectF(left * ScreenScale.scaleX, top * ScreenScale.scaleY, right * ScreenScale.scaleX, bottom * ScreenScale.scaleY);
        canvas.drawRoundRect(rect, ScreenScale.cornerRadius, ScreenScale.cornerRadius, labelPaint);
    }
}
