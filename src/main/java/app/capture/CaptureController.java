/*
 * Runs a screen-mirroring screen as a state machine kept in the inherited state field. Each
 * updateState pass does at most one step. It waits for overlay permission (1), waits for the
 * ScreenService (2), starts projection, encoder and multicast server when the service reports 3
 * (state 3), shows the stop and back controls (5), and tears down (6). onTouch never acts by
 * itself: it only sets pressed flags and starts the progress indicator, and the next updateState
 * pass reads them. Teardown is also reached when the service reports state 6 or onMessage receives
 * message 10.
 */
package app.capture;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.media.ImageReader;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.WindowManager;

import app.base.BaseScreen;
import app.network.DeviceInfo;
import app.network.FrameEncoder;
import app.network.MulticastListener;
import app.network.MulticastServer;
import app.network.NetController;
import app.overlay.ActionButton;
import app.overlay.OverlayRenderer;
import app.overlay.ProgressIndicator;
import app.overlay.StatusIndicator;
import app.overlay.TouchButton;
import app.resource.ResIds;
import app.util.text.StringHelper;

import com.game.core.GameBean;
import com.game.window.ScreenService;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.MulticastSocket;
import java.net.SocketException;

public class CaptureController extends BaseScreen {
    public OverlayRenderer overlayRenderer;
    public StatusIndicator statusIndicator;
    public TouchButton startButton;
    public TouchButton cancelButton;
    public ActionButton actionButton;
    public TouchButton stopButton;
    public TouchButton backButton;
    public ProgressIndicator progressIndicator;
    /**
     * Copy of gameBean.screenService, set in prepareCapture and on each state 2 pass. States 3 to
     * 5 read it without a null check; those states are only entered after it was seen non-null.
     */
    public ScreenService screenService;

    @Override
    public void stopCapture() {
        // In state 6 teardown is already under way, so no second message 10 is posted.
        if (this.state != 6) {
            this.gameBean.handler.sendEmptyMessage(10);
        }
    }

    @Override
    public void onTouch(float x, float y, MotionEvent event) {
        // Each state reacts only to ACTION_DOWN inside a button that is not already pressed, so a
        // held finger marks a button once. updateState consumes the press later.
        int xInt = (int)x;
        int yInt = (int)y;
        if (this.state == 1) {
            if (event.getAction() == MotionEvent.ACTION_DOWN && this.startButton.contains(xInt, yInt) && !this.startButton.pressed) {
                this.startButton.setPressed(true);
                return;
            }
            return;
        }
        if (this.state == 3) {
            if (event.getAction() != MotionEvent.ACTION_DOWN || !this.cancelButton.contains(xInt, yInt) || this.cancelButton.pressed) {
                return;
            }
            // The cancel press starts the progress indicator at once, and state 6 waits for it to
            // report 2.
            this.progressIndicator.setState(1);
            this.cancelButton.setPressed(true);
            return;
        }
        if (this.state == 4) {
            if (event.getAction() != MotionEvent.ACTION_DOWN || !this.startButton.contains(xInt, yInt) || this.startButton.pressed) {
                return;
            }
            this.progressIndicator.setState(1);
            this.startButton.setPressed(true);
            return;
        }
        if (this.state == 5 && event.getAction() == MotionEvent.ACTION_DOWN) {
            // Stop is tested before back. Stop does not start the progress indicator here because
            // the state 5 branch of updateState does that when it handles the press.
            if (this.stopButton.contains(xInt, yInt) && !this.stopButton.pressed) {
                this.stopButton.setPressed(true);
                return;
            }
            if (this.backButton.contains(xInt, yInt) && !this.backButton.pressed) {
                this.progressIndicator.setState(1);
                this.backButton.setPressed(true);
                return;
            }
            return;
        }
    }

    @Override
    public void onMessage(int message) {
        if (message != 10) {
            return;
        }
        // The service can still be null if capture never got past state 2. Message 4 is then
        // skipped, but the screen still moves to teardown.
        ScreenService service = this.screenService;
        if (service != null) {
            service.handler.sendEmptyMessage(4);
        }
        this.progressIndicator.setState(1);
        this.state = 6;
    }

    @Override
    public void updateState() {
        if (this.state == 0) {
            // Without the overlay permission, wait in state 1 for the start button. Otherwise go to
            // capture setup at once.
            if (!this.gameBean.canDrawOverlays()) {
                this.startButton.setState(9);
                this.overlayRenderer.setState(3);
                this.state = 1;
                return;
            }
            prepareCapture();
            return;
        }
        if (this.state == 1) {
            // The start press is cleared right after message 8 is posted, so each press posts it
            // once. The screen leaves state 1 only after the overlay permission has been granted.
            if (this.startButton.pressed) {
                this.gameBean.handler.sendEmptyMessage(8);
                this.startButton.setPressed(false);
            }
            if (!this.gameBean.canDrawOverlays()) {
                return;
            }
            prepareCapture();
            return;
        }
        if (this.state == 2) {
            // Polls gameBean.screenService on each pass. It stays in state 2 until a service exists and
            // reports state 1.
            ScreenService service = this.gameBean.screenService;
            this.screenService = service;
            if (service == null || service.state != 1) {
                return;
            }
            // The service gets message 2 and the game handler gets message 6. Setting
            // service.state to 2 keeps the next pass from repeating this hand-off.
            service.handler.sendEmptyMessage(2);
            this.gameBean.handler.sendEmptyMessage(6);
            this.overlayRenderer.setState(11);
            this.startButton.setState(0);
            this.actionButton.setState(1);
            this.cancelButton.setState(10);
            this.state = 3;
            this.screenService.state = 2;
            this.state = 3;
            return;
        }
        if (this.state == 3) {
            ScreenService service = this.screenService;
            // Service state 6 means it has ended, 3 means it is ready for capture, and 4 switches
            // to the state 4 layout. Any other value just waits.
            int state = service.state;
            if (state == 6) {
                this.progressIndicator.setState(1);
                this.state = 6;
            } else if (state == 3) {
                // Registers the local device under id 1 with the game's screen size and player
                // name, and makes the service the NetController callback before the device list is
                // refreshed.
                GameBean gameBean = service.gameBean;
                NetController netCo = gameBean.netController;
                service.playerStore = netCo;
                int screenSize = gameBean.screenSize;
                String playerName = gameBean.playerName;
                netCo.callback = service;
                DeviceInfo deviceInfo = new DeviceInfo();
                deviceInfo.screenSize = screenSize;
                deviceInfo.name = playerName;
                deviceInfo.id = 1;
                netCo.devices.put(1, deviceInfo);
                netCo.refreshDevices();
                CaptureSession captureSession = service.captureSession;
                NetController playerStore = service.playerStore;
                // The encoder gets its output stream before its thread starts, so the thread never
                // sees a null jpegStream.
                FrameEncoder encoder = new FrameEncoder(playerStore);
                captureSession.encoder = encoder;
                ByteArrayOutputStream capturedMedia = new ByteArrayOutputStream();
                encoder.jpegStream = capturedMedia;
                new Thread(encoder).start();
                // resultCode and resultData must already be stored in the session, because the
                // projection is built from them.
                captureSession.projection = captureSession.projectionManager.getMediaProjection(captureSession.resultCode, captureSession.resultData);
                // Since API 34 a callback has to be registered before the virtual display is made.
                captureSession.projection.registerCallback(captureSession, captureSession.service.handler);
                WindowManager windowManager = (WindowManager)captureSession.context.getSystemService(Context.WINDOW_SERVICE);
                Display defaultScreen = windowManager.getDefaultDisplay();
                DisplayMetrics metrics = new DisplayMetrics();
                // getRealMetrics gives the full physical size in the current orientation. For
                // example, a 1080x2400 portrait screen gives a 1080x2400 RGBA reader and a virtual
                // display of the same size at the screen's density.
                defaultScreen.getRealMetrics(metrics);
                int density = metrics.densityDpi;
                int width = metrics.widthPixels;
                int height = metrics.heightPixels;
                // At most 2 images can be held at once, so each acquired image has to be closed
                // before more frames can be taken.
                ImageReader imageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);
                captureSession.imageReader = imageReader;
                captureSession.projection.createVirtualDisplay("display", width, height, density, 9, imageReader.getSurface(), null, captureSession.service.handler);
                // The listener and the projection callbacks both run on the service handler, so
                // frames arrive on that handler's thread.
                imageReader.setOnImageAvailableListener(captureSession, captureSession.service.handler);
                // One server is built lazily and reused, and its socket and threads are only set
                // up while it is not running.
                if (service.multicastServer == null) {
                    service.multicastServer = new MulticastServer(service.gameBean);
                }
                MulticastServer multicastServer = service.multicastServer;
                if (!multicastServer.running) {
                    try {
                        multicastServer.socket = new MulticastSocket(19919);
                        multicastServer.socket.setReuseAddress(true);
                        multicastServer.socket.setBroadcast(true);
                        multicastServer.configureSocket();
                    } catch (SocketException e) {
                        Log.v("TEST", StringHelper.newBuilder("Server initUdpSocket SocketException:").append(e.toString()).toString());
                        e.printStackTrace();
                    } catch (IOException e) {
                        Log.v("TEST", StringHelper.newBuilder("Server initUdpSocket IOException:").append(e.toString()).toString());
                        e.printStackTrace();
                    }

                    new Thread(multicastServer).start();
                    new Thread(new MulticastListener(multicastServer, multicastServer)).start();
                }

                // Service state 5 marks capture as running. prepareCapture checks for it to skip
                // setup when this screen is opened again.
                service.state = 5;
                showCaptureControls();
            } else if (state == 4) {
                this.overlayRenderer.setState(8);
                this.startButton.setState(18);
                this.actionButton.setState(0);
                this.cancelButton.setState(0);
                this.state = 4;
            }
            // A cancel press always ends in state 6, whatever branch ran above, even right after
            // capture was started.
            if (!this.cancelButton.pressed) {
                return;
            }
            this.state = 6;
            return;
        }
        if (this.state == 4) {
            if (this.screenService.state == 6) {
                this.progressIndicator.setState(1);
                this.state = 6;
            }
            // Either the service ending or a start press leads to teardown. Only the service-ended
            // path starts the progress indicator here.
            if (!this.startButton.pressed) {
                return;
            }
            this.state = 6;
            return;
        }
        if (this.state == 5) {
            if (this.stopButton.pressed) {
                // The stop request goes through gameBean.screenService, not through the cached
                // field.
                this.gameBean.screenService.handler.sendEmptyMessage(4);
                this.stopButton.setPressed(false);
                this.progressIndicator.setState(1);
                this.state = 6;
            } else if (this.screenService.state == 6) {
                this.progressIndicator.setState(1);
                this.state = 6;
            }
            // A back press stays pending until the progress indicator, started in onTouch, reaches
            // 2. Only then is screenIndex set to -2.
            if (this.progressIndicator.state == 2 && this.backButton.pressed) {
                this.gameBean.screenIndex = -2;
                this.backButton.setPressed(false);
                return;
            }
            return;
        }
        // State 6 waits for the progress indicator to finish before asking the service (message 1)
        // and leaving with screenIndex 2.
        if (this.state == 6 && this.progressIndicator.state == 2) {
            ScreenService service = this.screenService;
            // Teardown can be reached before any service exists, for example through onMessage, so
            // both references are checked.
            if (service != null) {
                Handler handler = service.handler;
                if (handler != null) {
                    handler.sendEmptyMessage(1);
                }
            }
            this.gameBean.screenIndex = 2;
        }
    }

    public final void prepareCapture() {
        // Used from states 0 and 1. If capture is already running (service state 5), the controls
        // show at once. Otherwise the waiting layout is shown, message 7 goes to the game handler,
        // and state 2 polls for the service.
        ScreenService service = this.gameBean.screenService;
        this.screenService = service;
        if (service != null && service.state == 5) {
            showCaptureControls();
            return;
        }
        this.overlayRenderer.setState(10);
        this.startButton.setState(0);
        this.actionButton.setState(1);
        this.gameBean.handler.sendEmptyMessage(7);
        this.state = 2;
    }

    public CaptureController(GameBean gameBean) {
        super(gameBean);
    }

    @Override
    public void drawOverlay(Canvas canvas) {
        // Draw order sets stacking: later widgets paint over earlier ones, so the progress
        // indicator is on top.
        this.statusIndicator.render(canvas);
        this.overlayRenderer.draw(canvas);

        this.startButton.draw(canvas);
        this.stopButton.draw(canvas);
        this.backButton.draw(canvas);
        this.cancelButton.draw(canvas);
        this.actionButton.render(canvas);

        this.progressIndicator.render(canvas);
    }

    @Override
    public void initViews() {
        // Every widget field stays null until this runs, and drawOverlay, onTouch and updateState
        // use them without checks. The progress indicator starts in state 3.
        this.statusIndicator = new StatusIndicator(this.gameBean);
        this.statusIndicator.setState(0);
        this.overlayRenderer = new OverlayRenderer(this.gameBean);
        this.startButton = new TouchButton(this.gameBean);
        this.startButton.setImage(ResIds.START_NORMAL);
        this.startButton.setPressedImage(ResIds.START_PRESSED);
        this.stopButton = new TouchButton(this.gameBean);
        this.stopButton.setImage(ResIds.STOP_NORMAL);
        this.stopButton.setPressedImage(ResIds.STOP_PRESSED);
        this.backButton = new TouchButton(this.gameBean);
        this.backButton.setImage(ResIds.BACK_NORMAL);
        this.backButton.setPressedImage(ResIds.BACK_PRESSED);
        this.cancelButton = new TouchButton(this.gameBean);
        this.cancelButton.setImage(ResIds.CANCEL_NORMAL);
        this.cancelButton.setPressedImage(ResIds.CANCEL_PRESSED);
        this.actionButton = new ActionButton(this.gameBean);
        this.actionButton.setImage(ResIds.ACTION_ICON);
        this.progressIndicator = new ProgressIndicator(this.gameBean);
        this.progressIndicator.setState(3);
    }

    @Override
    public void onTick(long tick) {
        // Advances the action button and the progress indicator each tick. State 6 depends on the
        // indicator reaching 2.
        this.actionButton.update();
        this.progressIndicator.update(tick);
    }

    public final void showCaptureControls() {
        // Sets start, cancel and action to state 0 and gives stop and back their states. This is
        // the only path into state 5.
        this.actionButton.setState(0);
        this.overlayRenderer.setState(9);
        this.startButton.setState(0);
        this.stopButton.setState(11);
        this.backButton.setState(12);
        this.cancelButton.setState(0);
        this.state = 5;
    }
}
