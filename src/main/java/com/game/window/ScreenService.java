/*
 * Runs as a foreground service that owns the overlay windows of a sharing session: a floating
 * ball, a control panel, a player-list dialog and a short join animation. Window work goes through
 * a handler built in onStartCommand, whose message codes 1 to 6 stop the service, add the ball,
 * relayout the panel, dock the ball, show the player dialog and refresh it. Network packets reach
 * onPacketReceived, which edits the player store under that store's lock and then posts message 6.
 * Geometry shared by the handler cases and isOverlapping lives in layoutState. onDestroy tears
 * down capture, windows, network pieces and the config receiver.
 */
package com.game.window;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.capture.CaptureSession;
import app.capture.ScreenStateListener;
import app.base.LabelPaint;
import app.floatwindow.AnimationView;
import app.floatwindow.CloseClickListener;
import app.floatwindow.ConfigChangeReceiver;
import app.floatwindow.ControlPanelView;
import app.floatwindow.DeviceListAdapter;
import app.floatwindow.FloatingBallView;
import app.floatwindow.TextCircleView;
import app.floatwindow.WindowParamsHolder;
import app.network.MulticastServer;
import app.network.NetController;
import app.network.Packet;
import app.network.PlayerInfo;
import app.network.ScreenCallback;
import app.protocol.MessageFactory;

import com.game.core.GameBean;
import com.game.wifiscreen.MainActivity;
import com.game.wifiscreen.R;

public class ScreenService extends Service implements Handler.Callback,ScreenCallback,ScreenStateListener {
    /**
     * Set to 1 when a start command finishes its setup and to 6 in onDestroy; no other value is
     * written in this class.
     */
    public int state;
    public GameBean gameBean;
    public FloatingBallView iconView;
    public ControlPanelView panelView;
    /**
     * Its monitor guards players, clients and clientStates wherever this class reads or changes
     * them, both on the handler thread and in packet callbacks.
     */
    public NetController playerStore;
    public WindowManager windowManager;
    /**
     * Holds screen size, ball size and the window params for the ball, the panel and the
     * animation; updateScreenSize refreshes the screen fields before each layout computation that
     * uses them.
     */
    public WindowParamsHolder layoutState;
    public Handler handler;
    public BroadcastReceiver configReceiver;
    public CaptureSession captureSession;
    public MulticastServer multicastServer;
    /**
     * At most one dialog is kept; showing a new one dismisses the one held here, and onDestroy
     * dismisses whatever is left.
     */
    public AlertDialog dialog;
    public DeviceListAdapter adapter;

    /**
     * Promotes the service to the foreground, then builds the handler, views and receiver. The
     * ball is not added to the window here; that waits for message 2, so the window manager holds
     * no view of this service until that message runs.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // On Android O and later a notification needs a channel, and the id created here must
        // match the one set on the builder below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("com.game.wifiscreen", "channelName", NotificationManager.IMPORTANCE_LOW);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.setShowBadge(true);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(notificationChannel);
        }
        Intent launchIntent = new Intent(this, MainActivity.class);
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(getApplication(), 0, launchIntent, 0);
        Notification.Builder builder = new Notification.Builder(this);
        builder.setAutoCancel(true).setSmallIcon(R.drawable.small_icon).setTicker(getText(R.string.app_name)).setContentTitle(getText(R.string.notification_title)).setContentText(getText(R.string.notification_text)).setWhen(System.currentTimeMillis()).setContentIntent(contentIntent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId("com.game.wifiscreen");
        }
        // Must run early in each start command, since a service started in the foreground has to
        // post its notification promptly; id 1 is reused, so repeated starts replace the same
        // notification.
        startForeground(1, builder.build());
        // Every start command rebuilds the handler, the views and the receiver, so a second start
        // replaces the first set rather than reusing it: the first ball, panel and receiver go.
        if (this.configReceiver != null) {
            unregisterReceiver(this.configReceiver);
            removePanelView();
            try {
                this.windowManager.removeView(this.iconView);
            } catch (IllegalArgumentException e) {
                Log.v("TEST",new StringBuilder("removeIconView e:").append(e.toString()).toString());
            }
        }
        // The handler is bound to the looper of the thread running onStartCommand, so every
        // handleMessage case runs on that thread, whatever thread sent the message.
        this.handler = new Handler(Looper.myLooper(), this);
        // The application object is cast to GameBean, and this service registers itself there as
        // both service and screen callback, so other code reaches it through gameBean.
        this.gameBean = (GameBean) getApplicationContext();
        this.gameBean.screenService = this;
        this.gameBean.screenCallback = this;
        this.layoutState = new WindowParamsHolder();
        this.windowManager =(WindowManager) getSystemService(WINDOW_SERVICE);
        this.iconView = new FloatingBallView(this, this.gameBean,this);
        this.panelView = new ControlPanelView(this, this.gameBean,this);
        // The receiver registered here is unregistered by the next start or in onDestroy.
        this.state = 1;
        this.configReceiver = new ConfigChangeReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
        registerReceiver(this.configReceiver, intentFilter);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        this.state = 6;
        CaptureSession captureSession = this.captureSession;
        if (captureSession != null) {
            Handler workerHandler = captureSession.encoder.handler;
            if (workerHandler != null) {
                workerHandler.getLooper().quit();
            }
            MediaProjection mediaProjection = captureSession.projection;
            if (mediaProjection != null) {
                mediaProjection.stop();
            }
        }
        // The ball may never have been added if message 2 never ran; removeView then throws
        // IllegalArgumentException, which is logged and ignored.
        try {
            this.windowManager.removeView(this.iconView);
        } catch (IllegalArgumentException e) {
            Log.v("TEST",new StringBuilder("removeIconView e:").append(e.toString()).toString());
        }
        removePanelView();
        if (this.dialog != null) {
            this.dialog.dismiss();
        }
        NetController playerStore = this.playerStore;
        if (playerStore != null) {
            playerStore.stop();
        }
        MulticastServer multicastServer = this.multicastServer;
        if (multicastServer != null) {
            // The flag guards the close, so the socket is closed only while the server is still
            // marked running.
            if (multicastServer.running) {
                multicastServer.running = false;
                multicastServer.socket.close();
            }
            Handler handler = multicastServer.handler;
            if (handler != null) {
                handler.getLooper().quit();
            } else {
                Log.v("TEST","MulticastServer handler==null");
            }
        }
        // Pairs with the register in onStartCommand.
        unregisterReceiver(this.configReceiver);
    }

    @Override
    public boolean handleMessage(Message message) {
        switch (message.what) {
            case 1:
                stopSelf();
                return true;
            case 2:
                // The ball's size comes from the intrinsic size of this drawable, not from a fixed
                // value.
                Drawable drawable = this.gameBean.images.getDrawable(45);
                int intrinsicWidth = drawable.getIntrinsicWidth();
                int intrinsicHeight = drawable.getIntrinsicHeight();
                WindowParamsHolder windowParamsHolder = this.layoutState;
                windowParamsHolder.ballWidth = intrinsicWidth;
                windowParamsHolder.ballHeight = intrinsicHeight;
                updateScreenSize();
                WindowParamsHolder ballHolder = this.layoutState;
                // Ball starts vertically centred at the top-right edge (gravity 53)
                ballHolder.initialY = (ballHolder.screenHeight - ballHolder.ballHeight) / 2;
                ballHolder.ballParams = ballHolder.createLayoutParams(0, ballHolder.initialY, Gravity.TOP | Gravity.RIGHT, ballHolder.ballWidth, ballHolder.ballHeight, 16777512);
                this.windowManager.addView(this.iconView, this.layoutState.ballParams);
                return true;
            case 3:
                // Reapplies menuParams to the panel, which must already be attached with those
                // params.
                this.windowManager.updateViewLayout(this.panelView, this.layoutState.menuParams);
                return true;
            case 4:
                this.iconView.startDocking();
                return true;
            case 5:
                View dialogView = LayoutInflater.from(this).inflate(R.layout.player_dialog, null);
                RecyclerView recyclerView = dialogView.findViewById(R.id.recyclerView);
                SparseArray<PlayerInfo> sparseArray = this.gameBean.netController.players;
                // The adapter is built under the lock of gameBean.netController while it takes the
                // players array.
                synchronized (this.gameBean.netController) {
                    this.adapter = new DeviceListAdapter(sparseArray);
                }
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
                linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                recyclerView.setLayoutManager(linearLayoutManager);
                recyclerView.setAdapter(this.adapter);
                dialogView.findViewById(R.id.home_button).setOnClickListener(new CloseClickListener(this));
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setView(dialogView);
                // Dismissing the old dialog first keeps only one player list on screen.
                if (this.dialog != null) {
                    this.dialog.dismiss();
                }
                this.dialog = builder.create();
                // A service has no activity window, so the dialog needs an overlay window type:
                // the application overlay type on O and later, the system alert type before; both
                // need the overlay permission.
                this.dialog.getWindow().setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                this.dialog.show();
                return true;
            case 6:
                SparseArray<PlayerInfo> players;
                // A copy, as the network threads change the players meanwhile.
                synchronized (this.playerStore) {
                    players = this.playerStore.players.clone();
                }
                DeviceListAdapter deviceListAdapter = this.adapter;
                if (deviceListAdapter != null) {
                    // Walks the copy: a key the adapter lacks is inserted, a key whose name or
                    // colour differs is replaced and reported as changed, and an unchanged player
                    // triggers no notify.
                    for (int i = 0; i < players.size(); i++) {
                        int keyAt = players.keyAt(i);
                        PlayerInfo valueAt = players.valueAt(i);
                        PlayerInfo playerInfo = deviceListAdapter.items.get(keyAt);
                        if (playerInfo == null) {
                            deviceListAdapter.items.put(keyAt, valueAt);
                            deviceListAdapter.notifyItemRangeInserted(i, 1);
                        } else if (!playerInfo.name.equals(valueAt.name) || playerInfo.color != valueAt.color) {
                            deviceListAdapter.items.put(keyAt, valueAt);
                            deviceListAdapter.notifyItemRangeChanged(i, 1);
                        }
                    }
                }
                // The player that registered or renamed (arg1), unless it has left since.
                PlayerInfo player = players.get(message.arg1);
                if (player == null) {
                    return true;
                }
                String name = player.name;
                int color = player.color;
                FloatingBallView floatingBallView = this.iconView;
                // The join animation is shown only while the ball is visible; otherwise only the
                // list refresh above takes effect.
                if (floatingBallView != null && floatingBallView.isShown()) {
                    updateScreenSize();
                    WindowParamsHolder holder = this.layoutState;
                    WindowManager.LayoutParams ballParams = holder.ballParams;
                    // The animation window starts exactly where the ball is, copying its x, y,
                    // gravity and size.
                    holder.removeParams = holder.createLayoutParams(ballParams.x, ballParams.y, ballParams.gravity, holder.ballWidth, holder.ballHeight, 296);
                    WindowManager.LayoutParams animationParams = holder.removeParams;
                    AnimationView animationView = new AnimationView(this, this.gameBean,this);
                    int width = animationParams.width;
                    int height = animationParams.height;
                    LabelPaint labelPaint = new LabelPaint(color);
                    animationView.textView = new TextCircleView(animationView.gameBean);
                    TextCircleView textCircleView = animationView.textView;
                    String initial = "";
                    // The circle shows the first character of the name, e.g. "Alex" gives "A"; an
                    // empty name leaves the text empty instead of failing in substring.
                    if (name.length() > 0) {
                        initial = name.substring(0, 1);
                    }
                    textCircleView.text = initial;
                    textCircleView.viewWidth = width;
                    textCircleView.viewHeight = height;
                    textCircleView.labelPaint = labelPaint;
                    textCircleView.textPaint = new Paint();
                    textCircleView.textPaint.setARGB(255, 0, 0, 0);
                    // Text size equals the view width, so the letter is scaled to the ball.
                    textCircleView.textPaint.setTextSize((float) width);
                    textCircleView.textPaint.setAntiAlias(true);
                    textCircleView.textPaint.setTextAlign(Paint.Align.CENTER);
                    textCircleView.strokePaint = new Paint();
                    textCircleView.strokePaint.setARGB(255, 255, 255, 255);
                    textCircleView.strokePaint.setTextSize((float) width);
                    textCircleView.strokePaint.setAntiAlias(true);
                    textCircleView.strokePaint.setTextAlign(Paint.Align.CENTER);
                    textCircleView.strokePaint.setStyle(Paint.Style.STROKE);
                    textCircleView.strokePaint.setStrokeWidth(5.0f);
                    // Centres the text vertically: with width 120 and a descent of 25, baseline is
                    // (120 - 25) / 2 = 47.5.
                    textCircleView.baseline = (((float) width) - textCircleView.textPaint.getFontMetrics().descent) / 2.0f;
                    animationView.textView.setState(5);
                    // Animate from the ball position to the screen centre in 20 steps
                    int targetX = (holder.screenWidth - animationParams.width) / 2;
                    int targetY = (holder.screenHeight - animationParams.height) / 2;
                    int startX = animationParams.x;
                    int startY = animationParams.y;
                    // Integer division truncates, e.g. a distance of 470 gives a step of 23, and
                    // 20 steps cover only 460; the exact target is stored next to the steps.
                    animationView.stepX = (targetX - startX) / 20;
                    animationView.stepY = (targetY - startY) / 20;
                    animationView.targetX = targetX;
                    animationView.targetY = targetY;
                    animationView.frameCount = 0;
                    this.windowManager.addView(animationView, animationParams);
                }
                return true;
            default:
                return true;
        }
    }

    /**
     * Reads the real display size, which includes system-bar areas and follows the current
     * rotation, so callers get fresh values after a configuration change.
     */
    public void updateScreenSize() {
        Display defaultDisplay = this.windowManager.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        defaultDisplay.getRealMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        WindowParamsHolder windowParamsHolder = this.layoutState;
        windowParamsHolder.screenWidth = width;
        windowParamsHolder.screenHeight = height;
    }

    /**
     * removeView throws IllegalArgumentException for a view not attached; catching it lets start
     * and destroy call this whether or not the panel is showing.
     */
    public void removePanelView() {
        try {
            this.windowManager.removeView(this.panelView);
        } catch (IllegalArgumentException e) {
            Log.v("TEST",new StringBuilder("removeRemoveView e:").append(e.toString()).toString());
        }
    }

    @Override
    public void onPacketReceived(Packet packet, int clientId) {
        if (packet.id == 1) {
            int color = packet.extra;
            String name = packet.text;
            PlayerInfo playerInfo = new PlayerInfo();
            playerInfo.clientId = clientId;
            playerInfo.color = color;
            playerInfo.name = name;
            synchronized (this.playerStore) {
                // Expects the client to be present in clients already; the address is taken from
                // that entry.
                playerInfo.address = this.playerStore.clients.get(clientId).address;
                this.playerStore.players.put(clientId, playerInfo);
            }
            this.handler.obtainMessage(6, clientId, 0).sendToTarget();
            Packet reply = MessageFactory.create(2);
            reply.value = clientId;
            this.playerStore.send(reply);
        }
        // This check runs for every packet, separate from the id-1 branch; an id-3 packet from a
        // registered player removes that client from all three maps, while an id-3 packet from an
        // unknown client changes nothing.
        synchronized (this.playerStore) {
            if (this.playerStore.players.get(clientId) != null && packet.id == 3) {
                this.playerStore.players.remove(clientId);
                this.playerStore.clients.remove(clientId);
                this.playerStore.clientStates.remove(clientId);
            }
        }
    }

    /**
     * Returns false unless the panel's sub-state is 2. Otherwise it tests the ball's and panel's
     * on-screen rectangles, sized by their window params, for intersection; strict comparisons
     * mean edges that only touch do not count. Example: ball at x 900 width 120 and panel at x
     * 1000 width 300 overlap horizontally, since 900 < 1300 and 1000 < 1020.
     */
    public boolean isOverlapping() {
        if (this.panelView.getSubState() != 2) {
            return false;
        }
        WindowParamsHolder windowParamsHolder = this.layoutState;
        WindowManager.LayoutParams ballParams = windowParamsHolder.ballParams;
        int iconWidth = ballParams.width;
        int iconHeight = ballParams.height;
        WindowManager.LayoutParams menuParams = windowParamsHolder.menuParams;
        int panelWidth = menuParams.width;
        int panelHeight = menuParams.height;
        int[] iconLocation = new int[2];
        int[] panelLocation = new int[2];
        this.iconView.getLocationOnScreen(iconLocation);
        this.panelView.getLocationOnScreen(panelLocation);
        int iconLeft = iconLocation[0];
        int iconTop = iconLocation[1];
        int iconRight = iconLocation[0] + iconWidth;
        int iconBottom = iconLocation[1] + iconHeight;
        return  iconLeft < panelLocation[0] + panelWidth && panelLocation[0] < iconRight && iconTop < panelLocation[1] + panelHeight && panelLocation[1] < iconBottom;
    }

    @Override
    public void onCaptureStateChanged(int state) {
        if (state == 0) {
            this.gameBean.handler.sendEmptyMessage(11);
        }
    }
}
