/*
 * Shared holder of the overlay windows' layout params and of the screen and ball sizes, read and
 * written by the floating views and ScreenService. createLayoutParams builds overlay window
 * params, and isDockedRight tells which edge the ball's x is measured from.
 */
package app.floatwindow;

import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.WindowManager;

public class WindowParamsHolder {
    public int ballHeight;
    public WindowManager.LayoutParams ballParams;
    public int ballWidth;
    public int gravity;
    public WindowManager.LayoutParams menuParams;
    public WindowManager.LayoutParams removeParams;
    public int screenHeight;
    public int screenWidth;
    public int width;
    public int height;
    public int initialY;

    /**
     * Builds fresh params on every call with RGBA_8888 format, leaving size, gravity, position and
     * flags to the caller.
     */
    public final WindowManager.LayoutParams createLayoutParams(final int x, final int y, final int gravity, final int width, final int height, final int flags) {
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.width = width;
        params.height = height;
        params.gravity = gravity;
        params.x = x;
        params.y = y;
        params.dimAmount = 1.0f;
        // TYPE_APPLICATION_OVERLAY on Android O and later, TYPE_SYSTEM_ALERT before
        int type;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        else {
            type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        params.type = type;
        params.flags = flags;
        params.format = PixelFormat.RGBA_8888;
        return params;
    }

    public boolean isDockedRight() {
        // Only an exact top-right match counts. Any other gravity value, including one with extra
        // bits, is treated as docked left.
        return this.ballParams.gravity == (Gravity.TOP | Gravity.RIGHT);
    }

}
