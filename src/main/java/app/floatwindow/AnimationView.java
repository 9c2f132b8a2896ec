/*
 * Animates an overlay window by moving its layoutState.removeParams toward (targetX, targetY) by
 * (stepX, stepY) once per draw. It then lingers and removes itself from the WindowManager. Because
 * invalidate is called on every draw, it keeps redrawing. textView must be set before the first
 * draw, since it is drawn on every pass.
 */
package app.floatwindow;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.view.WindowManager;

import com.game.core.GameBean;
import com.game.window.ScreenService;

public class AnimationView extends View {
    public GameBean gameBean;
    public int animState;
    public TextCircleView textView;
    public WindowParamsHolder layoutState;
    public int targetY;
    public int frameCount;
    public int targetX;
    public int stepX;
    public int stepY;
    public WindowManager windowManager;

    public AnimationView(final Context context, final GameBean gameBean, final ScreenService screenService) {
        super(context);
        this.gameBean = gameBean;
        this.layoutState = screenService.layoutState;
        this.windowManager = screenService.windowManager;
    }

    @Override
    public void onDraw(final Canvas canvas) {
        final int behaviorState = this.animState;
        if (behaviorState == 0) {
            this.animState = 1;
        }
        else if (behaviorState == 1) {
            final WindowManager.LayoutParams removeParams = this.layoutState.removeParams;
            int x = removeParams.x + this.stepX;
            int y = removeParams.y + this.stepY;
            final int targetX = this.targetX;
            // Arrival is judged on x only. For example, x 90 plus stepX 20 gives 110, which is at
            // least targetX 100, so the window lands at (100, targetY).
            if (x >= targetX) {
                // On arrival x snaps to targetX and y snaps to targetY, so the last step lands
                // exactly.
                x = targetX;
                y = this.targetY;
            }
            removeParams.x = x;
            removeParams.y = y;
            this.windowManager.updateViewLayout(this, removeParams);
            if (x == this.targetX) {
                this.frameCount = 0;
                this.animState = 2;
            }
        }
        else if (behaviorState == 2) {
            // linger for 20 frames, then remove the view
            if (this.frameCount < 20) {
                // frameCount counts up from 0 to 20 over 20 draws, and the 21st draw in state 2
                // removes the view.
                this.frameCount++;
            }
            else {
                this.windowManager.removeView(this);
            }
        }
        this.textView.draw(canvas);
        this.invalidate();
    }
}
