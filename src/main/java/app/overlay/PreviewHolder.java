package app.overlay;

import app.base.ContentPanel;
import app.capture.FrameState;

import com.game.core.GameBean;

/** Shows the frames of its FrameState while its state is 1. */
public class PreviewHolder extends ContentPanel {
    public FrameState frameState;

    public PreviewHolder(GameBean gameBean) {
        super(gameBean);
    }
}
