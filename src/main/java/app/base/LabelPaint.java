package app.base;

import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Anti-aliased paint for labels and shapes. centerOffset moves a baseline so that centre-aligned
 * text sits vertically centred on the given y; bounds is scratch space for text and shape bounds.
 */
public class LabelPaint extends Paint {
    public int mode;
    public float centerOffset;
    public Rect bounds = new Rect();

    public LabelPaint(int color) {
        super(Paint.ANTI_ALIAS_FLAG);
        setColor(color);
        updateCenterOffset();
    }

    public LabelPaint(int a, int r, int g, int b) {
        super(Paint.ANTI_ALIAS_FLAG);
        setARGB(a, r, g, b);
        updateCenterOffset();
    }

    public LabelPaint(int a, int r, int g, int b, float textSize) {
        this(a, r, g, b);
        setTextSize(textSize);
        updateCenterOffset();
    }

    // For size 60 with ascent -56 and descent 15 the offset is 20.5.
    private void updateCenterOffset() {
        Paint.FontMetrics metrics = getFontMetrics();
        this.centerOffset = -(metrics.ascent + metrics.descent) / 2;
    }
}
