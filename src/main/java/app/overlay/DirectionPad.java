package app.overlay;

import app.base.ContentPanel;
import app.resource.ResIds;

import com.game.core.GameBean;

/** The settings panel of the viewer: its place, and the mode whose icon it shows. */
public class DirectionPad extends ContentPanel {
    public int mode;
    public int x = ResIds.ROTATOR_POS[0];
    public int y = ResIds.ROTATOR_POS[1];

    public DirectionPad(GameBean gameBean) {
        super(gameBean);
    }
}
