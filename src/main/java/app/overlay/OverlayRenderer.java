package app.overlay;

import android.graphics.Canvas;

import app.base.ContentPanel;
import app.resource.ResIds;

import com.game.core.GameBean;

/**
 * A line of text. Its state picks the texts from ResIds.OVERLAY_TEXT, itemIndex one of them, and
 * text fills its %s.
 */
public class OverlayRenderer extends ContentPanel {
    public String text;
    public int itemIndex;
    public int[] layout;

    public OverlayRenderer(GameBean gameBean) {
        super(gameBean);
    }

    public void setLayout(int[] layout) {
        this.layout = layout;
    }

    public void draw(Canvas canvas) {
        if (this.state <= 0 || this.state >= ResIds.OVERLAY_TEXT.length || ResIds.OVERLAY_TEXT[this.state] == null) {
            return;
        }
        int[] row = ResIds.OVERLAY_LAYOUT[this.state];
        int[] at = this.layout != null ? this.layout : row;
        String shown = String.format(ResIds.OVERLAY_TEXT[this.state][this.itemIndex], this.text);
        drawText(canvas, shown, at[0], at[1], getPaint(row[2]));
    }
}
