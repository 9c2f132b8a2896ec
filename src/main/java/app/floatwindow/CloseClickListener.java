/*
 * When clicked, posts message 9 to the game handler and then dismisses the service's dialog.
 */
package app.floatwindow;

import android.view.View;

import com.game.window.ScreenService;

public class CloseClickListener implements View.OnClickListener {
    public final ScreenService mService;

    public CloseClickListener(final ScreenService service) {
        super();
        this.mService = service;
    }

    @Override
    public void onClick(final View view) {
        this.mService.gameBean.handler.sendEmptyMessage(9);
        this.mService.dialog.dismiss();
    }
}
