/*
 * Checks TouchButton drawing and hit testing, and ProgressIndicator state changes, by drawing into
 * bitmaps the size of the ScreenScale layout. A button draws nothing and refuses touches until it
 * gets a nonzero state, and the test takes its probe point from the BUTTON_STATES row of that
 * state.
 */
package app.overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import app.resource.ResIds;
import app.resource.ScreenScale;

import com.game.core.GameBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetTest {
    public final GameBean gameBean = (GameBean) RuntimeEnvironment.getApplication();

    /** The colour that a button's draw leaves at a point of the layout. */
    public static int drawnAt(TouchButton button, int x, int y) {
        // A new ARGB bitmap starts fully transparent, so a pixel value of 0 means the button drew
        // nothing at that point.
        Bitmap screen = Bitmap.createBitmap(ScreenScale.width, ScreenScale.height, Bitmap.Config.ARGB_8888);
        button.draw(new Canvas(screen));
        return screen.getPixel(x, y);
    }

    @Test
    public void stateZeroHidesAndOtherStatesPickImageAndPlace() {
        // Sets the layout size before any button is built, so the bitmaps and probe points below
        // use 1280 x 752.
        ScreenScale.set(1280, 752);
        TouchButton back = new TouchButton(this.gameBean);
        back.setImage(ResIds.BACK_NORMAL);
        back.setPressedImage(ResIds.BACK_PRESSED);
        // The point lies 100 to the right of and 20 below the position in row 12, which the test
        // expects to fall inside the button once it has state 12.
        int x = ResIds.BUTTON_STATES[12][1] + 100;
        int y = ResIds.BUTTON_STATES[12][2] + 20;
        assertEquals(0, drawnAt(back, x, y));
        assertFalse(back.contains(x, y));
        back.setState(12);
        int normal = drawnAt(back, x, y);
        assertTrue(Color.alpha(normal) == 255 && back.contains(x, y));
        back.setPressed(true);
        // Pressing swaps in the pressed image, so the same pixel has to come out a different
        // colour from the normal one.
        assertTrue(normal != drawnAt(back, x, y));

        // The next button has a touch area of its own, tested while it is hidden.
        TouchButton next = new TouchButton(this.gameBean);
        next.setLayout(ResIds.NEXT_BUTTON_LAYOUT);
        next.setTouchLayout(ResIds.NEXT_BUTTON_TOUCH);
        // Unlike back, which refused touches in state 0, next accepts a point from its touch
        // layout before any state has been set.
        assertTrue(next.contains(10, 740));
        assertEquals(0, drawnAt(next, 60, 680));
        next.setState(13);
        assertTrue(Color.alpha(drawnAt(next, 60, 680)) == 255);
    }

    @Test
    public void progressReachesStateTwoOnlyAfterItStarts() {
        ProgressIndicator progress = new ProgressIndicator(this.gameBean);
        // From state 3, twenty updates leave the state where it is.
        progress.setState(3);
        for (int i = 0; i < 20; i++) {
            progress.update(i);
        }
        assertEquals(3, progress.state);
        progress.setState(1);
        for (int i = 0; i < 7; i++) {
            progress.update(i);
        }
        assertEquals(1, progress.state);
        // Seven updates after setState(1) are not enough; the step to state 2 comes with update 8.
        progress.update(8);
        assertEquals(2, progress.state);
    }
}
