/*
 * Drives the menu scene of a real MainActivity and checks that the name typed in the name dialog
 * and the hue chosen on the colour wheel end up in the GameBean fields that joining sends. The
 * picker's wheel is measured and laid out by hand at 600 x 600, so each touch position maps to a
 * known angle. It also checks that hueColor gives red for values below 0 and above 1.
 */
package app.capture;

import static com.game.wifiscreen.StartTest.frame;
import static com.game.wifiscreen.StartTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import app.resource.ResIds;

import com.game.core.GameBean;
import com.game.wifiscreen.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    /**
     * Dispatches a single-pointer event straight to the view with zero times, without going
     * through the activity.
     */
    public static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void typedNameAndPickedColourAreWhatJoiningSends() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        GameBean gameBean = activity.gameBean;
        frame(activity);
        tap(activity, ResIds.NAME_BUTTON_LAYOUT[0], ResIds.NAME_BUTTON_LAYOUT[1]);
        // Runs pending main-looper work so the dialog is showing before getLatestAlertDialog looks
        // for it.
        ShadowLooper.idleMainLooper();
        AlertDialog nameDialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(nameDialog).getView()).setText("Bea");
        nameDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work queued by the positive button; the typed name must then be both the player
        // name and the joining text.
        ShadowLooper.idleMainLooper();
        assertEquals("Bea", gameBean.playerName);
        assertEquals("Bea", gameBean.connectText);

        tap(activity, ResIds.COLOR_BOX[0], ResIds.COLOR_BOX[1]);
        ShadowLooper.idleMainLooper();
        ColorPickerDialog picker = (ColorPickerDialog) ShadowDialog.getLatestDialog();
        View wheel = ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        // Without a measure and a layout the wheel would have zero size. At 600 x 600 its centre
        // sits at (300, 300) and its bottom edge at y 600.
        wheel.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        wheel.layout(0, 0, 600, 600);
        // Straight below the centre is a quarter turn: halfway from magenta to blue. A release
        // outside the centre circle picks nothing; a press and release on it picks the hue.
        touch(wheel, MotionEvent.ACTION_DOWN, 300, 500);
        touch(wheel, MotionEvent.ACTION_UP, 300, 500);
        touch(wheel, MotionEvent.ACTION_DOWN, 300, 300);
        touch(wheel, MotionEvent.ACTION_UP, 450, 300);
        // The colour is still GameBean's default, because no press and release has yet landed on
        // the centre together.
        assertEquals(0xFF1E88E5, gameBean.connectExtra);
        touch(wheel, MotionEvent.ACTION_DOWN, 300, 300);
        touch(wheel, MotionEvent.ACTION_UP, 300, 300);
        // Halfway from magenta to blue is red 128, green 0, blue 255. Confirming the pick also
        // dismisses the dialog.
        assertEquals(Color.argb(255, 128, 0, 255), gameBean.connectExtra);
        assertFalse(picker.isShowing());
        assertEquals(Color.RED, ColorPickerDialog.hueColor(-0.5F));
        assertEquals(Color.RED, ColorPickerDialog.hueColor(1.5F));
    }
}
