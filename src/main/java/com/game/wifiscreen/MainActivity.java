/*
 * Runs the app in a full-screen view that redraws itself without pause. Each onDraw calls
 * drawFrame, which swaps in the scene for gameBean.screenIndex when that value changes, then
 * updates, ticks and paints it. Touches and the back key go to the current scene. handleMessage
 * runs, on the main looper, the requests that need the activity: capture consent, starting
 * ScreenService, the overlay permission screen, bringing the activity forward, and passing codes
 * on to the scene. onActivityResult hands the consent answer to the running service through its
 * captureSession and state fields.
 */
package com.game.wifiscreen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import app.base.BaseScreen;
import app.capture.CaptureSession;
import app.resource.ScreenScale;
import app.scene.cache.SceneFactory;

import com.game.core.GameBean;
import com.game.window.ScreenService;

/**
 * The launcher: a full screen view that steps and draws the scene of gameBean.screenIndex every
 * frame, and the Handler that the scenes and the screen service ask for Android's part.
 */
public class MainActivity extends Activity implements Handler.Callback {
    /**
     * Request code that onActivityResult checks, so it handles only the answer to the capture
     * consent.
     */
    public static final int CAPTURE_REQUEST = 1;

    public GameBean gameBean;
    public SceneFactory sceneFactory;
    public BaseScreen scene;
    public int shownIndex;
    public long tick;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.gameBean = (GameBean) getApplicationContext();
        // The Handler is bound to the main looper with this activity as its callback. Messages
        // posted to it from other threads by scenes or the service are therefore run by
        // handleMessage on the UI thread.
        this.gameBean.handler = new Handler(Looper.getMainLooper(), this);
        this.gameBean.activity = this;
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        // The longer side is taken as width and the shorter as height, so the scale is always
        // worked out for landscape. For example, a 1080 x 2400 portrait report becomes 2400 x
        // 1080, giving scaleX 1.875 and scaleY about 1.436.
        int width = Math.max(metrics.widthPixels, metrics.heightPixels);
        int height = Math.min(metrics.widthPixels, metrics.heightPixels);
        ScreenScale.set(width, height);
        // screenSize holds the long side in pixels.
        this.gameBean.screenSize = width;
        this.sceneFactory = new SceneFactory(this.gameBean);
        setContentView(new SceneView(this));
    }

    /** Shows the scene of screenIndex anew when it has changed, then steps and draws it. */
    public void drawFrame(Canvas canvas) {
        // A change of screenIndex is noticed here, on the next frame. The scene the factory
        // returns is reset to state 0, and initViews rebuilds its widgets before its first update.
        if (this.scene == null || this.shownIndex != this.gameBean.screenIndex) {
            this.shownIndex = this.gameBean.screenIndex;
            this.scene = this.sceneFactory.getScene(this.shownIndex);
            this.scene.state = 0;
            this.scene.initViews();
        }
        // Each frame runs updateState, then onTick with a counter that rises by one per frame,
        // then the background fill, then drawOverlay.
        this.scene.updateState();
        this.scene.onTick(++this.tick);
        // The opaque fill wipes the previous frame before the scene draws over it.
        canvas.drawARGB(255, 38, 50, 56);
        this.scene.drawOverlay(canvas);
    }

    public class SceneView extends View {
        public SceneView(Context context) {
            super(context);
        }

        @Override
        public void onDraw(Canvas canvas) {
            drawFrame(canvas);
            // Calling invalidate inside onDraw asks for the next draw at once, which turns
            // drawFrame into a continuous loop at the display's pace.
            invalidate();
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (scene != null) {
                // Raw view coordinates in pixels are passed on; scenes compare them against layout
                // units multiplied by ScreenScale, as TouchButton.contains does.
                scene.onTouch(event.getX(), event.getY(), event);
            }
            // Returning true keeps the rest of the gesture (moves and ups) coming to this view,
            // even while no scene exists yet.
            return true;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While a scene exists, back is intercepted: it asks the scene to stop capturing and does
        // not close the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && this.scene != null) {
            this.scene.stopCapture();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean handleMessage(Message message) {
        // Codes: 6 capture consent, 7 start ScreenService, 8 overlay permission settings, 9 bring
        // this activity to the front, 10 and 15 forwarded to the scene, 11 stop capture. Any other
        // code returns false, so the Handler treats it as unhandled.
        switch (message.what) {
            case 6:
                MediaProjectionManager manager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
                // The answer comes back in onActivityResult under CAPTURE_REQUEST.
                startActivityForResult(manager.createScreenCaptureIntent(), CAPTURE_REQUEST);
                return true;
            case 7:
                startService(new Intent(this, ScreenService.class));
                return true;
            case 8:
                startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())));
                return true;
            case 9:
                // REORDER_TO_FRONT brings a running instance forward rather than stacking a new
                // one.
                startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                return true;
            case 10:
            case 15:
                if (this.scene != null) {
                    this.scene.onMessage(message.what);
                }
                return true;
            case 11:
                if (this.scene != null) {
                    this.scene.stopCapture();
                }
                return true;
            default:
                return false;
        }
    }

    /** The user's answer to the capture consent: service state 3 with a session, or 4. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ScreenService service = this.gameBean.screenService;
        // Results from other requests are dropped, and so are answers that arrive when no service
        // is running.
        if (requestCode != CAPTURE_REQUEST || service == null) {
            return;
        }
        // On consent, the session holds everything needed to start the projection later.
        // captureSession is assigned before state becomes 3, the state that announces the session.
        if (resultCode == RESULT_OK && data != null) {
            CaptureSession session = new CaptureSession();
            session.context = this;
            session.service = service;
            session.projectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
            session.resultCode = resultCode;
            session.resultData = data;
            service.captureSession = session;
            service.state = 3;
        } else {
            // A refusal, or an OK without data, sets state 4.
            service.state = 4;
        }
    }
}
