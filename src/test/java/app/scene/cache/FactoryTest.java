/*
 * Checks the factories that map integer ids to scenes, scaled drawables and text paints. Asking
 * twice for the same scene, drawable or paint id returns the same cached object, and an id with no
 * paint yields null.
 */
package app.scene.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import app.capture.CaptureController;
import app.capture.MenuScene;
import app.capture.MirrorScreen;
import app.resource.ScreenScale;

import com.game.core.GameBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FactoryTest {
    @Test
    public void scenesDrawablesAndPaintsById() {
        GameBean gameBean = (GameBean) RuntimeEnvironment.getApplication();
        SceneFactory scenes = new SceneFactory(gameBean);
        // A repeated id gives back the same instance, while id -2 gives a distinct MenuScene.
        assertSame(scenes.getScene(2), scenes.getScene(2));
        assertTrue(scenes.getScene(-2) instanceof MenuScene);
        assertNotSame(scenes.getScene(2), scenes.getScene(-2));
        assertTrue(scenes.getScene(4) instanceof CaptureController);
        assertTrue(scenes.getScene(5) instanceof MirrorScreen);

        // Images are scaled from the 1280 x 752 layout: each axis on its own, the window icons
        // by the smaller factor.
        ScreenScale.set(1920, 752);
        try {
            ResourceDrawableLoader images = new ResourceDrawableLoader(gameBean);
            Drawable start = images.getDrawable(5);
            assertEquals(300, start.getIntrinsicWidth());
            assertEquals(80, start.getIntrinsicHeight());
            assertSame(start, images.getDrawable(5));
            assertEquals(96, images.getDrawable(45).getIntrinsicWidth());
            assertEquals(144, images.getDrawable(99).getIntrinsicWidth());
        } finally {
            ScreenScale.set(1280, 752);
        }

        TextPaintFactory paints = new TextPaintFactory(gameBean);
        // Paint 14 is drawn at alpha 165, paint 9 is cached and stroked, and id 99 has no paint.
        assertEquals(165, paints.getTextPaint(14).getAlpha());
        assertSame(paints.getTextPaint(9), paints.getTextPaint(9));
        assertEquals(Paint.Style.STROKE, paints.getTextPaint(9).getStyle());
        assertEquals(null, paints.getTextPaint(99));
    }
}
