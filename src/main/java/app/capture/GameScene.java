package app.capture;

import app.base.BaseScreen;

import com.game.core.GameBean;

/** Scene 1: nothing switches to it. */
public class GameScene extends BaseScreen {
    public GameScene(GameBean gameBean) {
        super(gameBean);
    }
}
