package app.capture;

import app.base.BaseScreen;

import com.game.core.GameBean;

/** Scene 3: nothing switches to it. */
public class RankScene extends BaseScreen {
    public RankScene(GameBean gameBean) {
        super(gameBean);
    }
}
