/*
 * Overlay view that draws only the remove target icon. FloatingBallView's drag logic sets its
 * window position (layoutState.menuParams) and its slide fields stepY, targetY and subState.
 */
package app.floatwindow;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import com.game.core.GameBean;
import com.game.window.ScreenService;

public class ControlPanelView extends View {
    public WindowParamsHolder layoutState;
    public int subState;
    public ScreenService service;
    public int stepY;
    public TextCircleView removeView;
    public int targetY;

    public ControlPanelView(final Context context, final GameBean gameBean, final ScreenService screenService) {
        super(context);
        this.service = screenService;
        this.layoutState = screenService.layoutState;
        (this.removeView = new TextCircleView(gameBean)).setState(2);
    }

    @Override
    public void onDraw(final Canvas canvas) {
        this.removeView.draw(canvas);
    }

    public TextCircleView getRemove() {
        return this.removeView;
    }

    public int getSubState() {
        return this.subState;
    }

    public void setSubState(final int subState) {
        this.subState = subState;
    }

}
