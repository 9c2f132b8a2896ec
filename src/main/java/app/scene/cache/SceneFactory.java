/*
 * Builds each screen object the first time its id is requested and returns that same instance
 * afterwards. Every scene receives the GameBean passed to the factory's constructor.
 */
package app.scene.cache;

import android.util.SparseArray;

import app.base.BaseScreen;
import app.capture.CaptureController;
import app.capture.GameScene;
import app.capture.MenuScene;
import app.capture.MirrorScreen;
import app.capture.RankScene;

import com.game.core.GameBean;

public class SceneFactory {
    public GameBean gameBean;
    /**
     * Entries are never removed, so each scene lives as long as the factory.
     */
    public SparseArray<BaseScreen> sceneCache;

    public SceneFactory(GameBean gameBean){
        this.gameBean = gameBean;
        this.sceneCache = new SparseArray<>();
    }
    public BaseScreen getScene(int id){
        BaseScreen scene = sceneCache.get(id);
        if(scene == null){
            switch (id) {
                case 1:
                    scene = new GameScene(gameBean);
                    break;
                case 2:
                    scene = new MenuScene(gameBean);
                    break;
                case 3:
                    scene = new RankScene(gameBean);
                    break;
                case 4:

                    scene = new CaptureController(gameBean);
                    break;
                case 5:

                    scene = new MirrorScreen(gameBean);
                    break;
                // An id without a case gets a new MenuScene cached under that id, so getScene(9)
                // and getScene(2) return two distinct menu instances.
                default:
                    scene = new MenuScene(gameBean);
                    break;
            }
            sceneCache.put(id, scene);
        }
        return scene;
    }
}
