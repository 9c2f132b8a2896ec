/*
 * Handles configuration changes such as rotation. It copies the icon view's actual on-screen y
 * into the ball's layout params, so later drags start from where the icon really is.
 */
package app.floatwindow;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.WindowManager;

import com.game.window.ScreenService;

public class ConfigChangeReceiver extends BroadcastReceiver {
    public final ScreenService mService;

    public ConfigChangeReceiver(final ScreenService service) {
        super();
        this.mService = service;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_CONFIGURATION_CHANGED)) {
            final int[] location = {0, 0};
            this.mService.iconView.getLocationOnScreen(location);
            final WindowManager.LayoutParams ballParams = this.mService.layoutState.ballParams;
            // ballParams is null until the ball window exists, and the update is skipped then. The
            // x value is left unchanged.
            if (ballParams != null) {
                ballParams.y = location[1];
            }
        }
    }
}
