/*
 * Drives MainActivity from the menu into the capture screen and back again. The frame and tap
 * helpers are also used by other tests: frame steps the scene and then runs whatever it posted on
 * the main looper, and tap turns a layout point into view pixels before dispatching it.
 */
package com.game.wifiscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import app.capture.CaptureController;
import app.capture.MenuScene;
import app.resource.ResIds;
import app.resource.ScreenScale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /** Steps and draws one frame of the activity's scene, then runs what it posted. */
    public static Bitmap frame(MainActivity activity) {
        Bitmap screen = Bitmap.createBitmap(ScreenScale.width, ScreenScale.height, Bitmap.Config.ARGB_8888);
        activity.drawFrame(new Canvas(screen));
        // Idling the main looper runs what drawFrame posted, so a scene change has taken effect
        // before the caller checks it.
        ShadowLooper.idleMainLooper();
        return screen;
    }

    /** A tap at a point of the 1280 x 752 layout. */
    public static void tap(MainActivity activity, int x, int y) {
        View view = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        long now = SystemClock.uptimeMillis();
        // Layout coordinates are multiplied by the ScreenScale factors and 1 is added; at a factor
        // of 1.5, layout x 100 becomes 151.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x * ScreenScale.scaleX + 1, y * ScreenScale.scaleY + 1, 0));
        // Down and up share one timestamp, so the view receives them as an instant tap.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x * ScreenScale.scaleX + 1, y * ScreenScale.scaleY + 1, 0));
    }

    @Test
    public void menuShowsFirstAndCreateOpensTheCaptureScreenUntilBack() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        frame(activity);
        assertTrue(activity.scene instanceof MenuScene);

        tap(activity, ResIds.CREATE_BUTTON_LAYOUT[0], ResIds.CREATE_BUTTON_LAYOUT[1]);
        frame(activity);
        assertTrue(activity.scene instanceof CaptureController);
        assertEquals(1, activity.scene.state);

        // Back goes straight to onKeyDown instead of being dispatched through the window.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
        // Twelve frames let the return to the menu complete before the scene is checked.
        for (int i = 0; i < 12; i++) {
            frame(activity);
        }
        assertTrue(activity.scene instanceof MenuScene);
        assertEquals(2, activity.gameBean.screenIndex);
    }
}
