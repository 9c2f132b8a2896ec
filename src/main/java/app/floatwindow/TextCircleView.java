/*
 * Drawing helper shared by several overlay widgets. Its state chooses what draw paints at
 * (centerX, centerY): one of three icons (states 1 to 3), a ring of eight dots whose offsets
 * FloatingBallView updates (4), or a rounded label box with outlined text (5). Any other state
 * draws nothing.
 */
package app.floatwindow;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.Log;

import app.base.ContentPanel;
import app.base.LabelPaint;
import app.resource.ScreenScale;

import com.game.core.GameBean;

public class TextCircleView extends ContentPanel {
    public float angle;
    public int[][] dots;
    public float dotSpacing;
    public Paint textPaint;
    public String text;
    public LabelPaint labelPaint;
    public Paint strokePaint;
    public int viewHeight;
    public int viewWidth;
    public float baseline;

    public TextCircleView(final GameBean gameBean) {
        super(gameBean);
        // Eight (x, y) offsets from the centre. A spacing of π/4 is a full circle split eight
        // ways, so the dots are evenly spread.
        this.dots = new int[8][2];
        this.dotSpacing = (float)(Math.PI / 4);
    }

    @Override
    public void drawIcon(final Canvas canvas, final int id, final int x, final int y) {
        // The icon is drawn at its intrinsic size with its top-left corner at (x, y), not centred
        // there.
        final Drawable drawable = images.getDrawable(id);
        final int intrinsicWidth = drawable.getIntrinsicWidth();
        final int intrinsicHeight = drawable.getIntrinsicHeight();
        canvas.save();
        drawable.setBounds(x, y, x + intrinsicWidth, y + intrinsicHeight);
        drawable.draw(canvas);
        canvas.restore();
    }

    public void drawLabel(final Canvas canvas, final String s, final int x, final int y, final Paint paint) {
        if (s == null) {
            Log.v("TEST", "drawText == null");
            return;
        }
        if (paint != null) {
            // For example, with y 100 and baseline 12, a centre-aligned paint draws at 112, and
            // other alignments draw at 100.
            float drawY = y;
            // Only centre-aligned paints are shifted down by baseline. A null string or a null
            // paint is logged and nothing is drawn.
            if (paint.getTextAlign() == Paint.Align.CENTER) {
                drawY = y + this.baseline;
            }
            canvas.save();
            canvas.drawText(s, x, drawY, paint);
            canvas.restore();
            return;
        }
        Log.v("TEST", "paint==null");
    }

    @Override
    public void drawRoundRect(final Canvas canvas, final int left, final int top, final int right, final int bottom, final LabelPaint labelPaint) {
        labelPaint.bounds.set(left, top, right, bottom);
        // The radius is capped by the right or bottom coordinate. With cornerRadius 20, right 300
        // and bottom 15, the bottom branch applies and the radius becomes 15.
        float radius = ScreenScale.cornerRadius;
        if (right > bottom) {
            if (radius > bottom) {
                radius = bottom;
            }
        }
        else if (radius > right) {
            radius = right;
        }
        canvas.save();
        canvas.drawRoundRect(new RectF(labelPaint.bounds), radius, radius, labelPaint);
        canvas.restore();
    }

    public void draw(final Canvas canvas) {
        final int state = this.state;
        if (state != 1) {
            if (state == 2) {
                this.drawIcon(canvas, 46, this.centerX, this.centerY);
            }
            else if (state != 3) {
                if (state == 4) {
                    for (int i = 0; i < this.dots.length; ++i) {
                        // Each dot is drawn at the centre plus its offset, with an 8 px radius and
                        // paint 25.
                        final float centerX = this.centerX + this.dots[i][0];
                        final float centerY = this.centerY + this.dots[i][1];
                        final LabelPaint paint = this.getPaint(25);
                        canvas.save();
                        canvas.drawCircle(centerX, centerY, 8.0f, paint);
                        canvas.restore();
                    }
                }
                else if (state == 5) {
                    // The box is drawn from (centerX, centerY) with size viewWidth by viewHeight.
                    // The text is drawn twice at the box centre, stroke paint first, so the fill
                    // text lies on top.
                    this.drawRoundRect(canvas, this.centerX, this.centerY, this.centerX + this.viewWidth, this.centerY + this.viewHeight, this.labelPaint);
                    this.drawLabel(canvas, this.text, this.viewWidth / 2 + this.centerX, this.viewHeight / 2 + this.centerY, this.strokePaint);
                    this.drawLabel(canvas, this.text, this.viewWidth / 2 + this.centerX, this.viewHeight / 2 + this.centerY, this.textPaint);
                }
            }
            else {
                this.drawIcon(canvas, 47, this.centerX, this.centerY);
            }
        }
        else {
            this.drawIcon(canvas, 45, this.centerX, this.centerY);
        }
    }
}
