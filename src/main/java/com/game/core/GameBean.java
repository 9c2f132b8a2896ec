package com.game.core;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.provider.Settings;

import app.base.LabelPaint;
import app.network.FrameServer;
import app.network.NetController;
import app.network.ScreenCallback;
import app.scene.cache.ResourceDrawableLoader;
import app.scene.cache.TextPaintFactory;

import com.game.window.ScreenService;

/**
 * The application: what the scenes, the screen service and the network share.
 */
public class GameBean extends Application {
    public ScreenService screenService;
    public ScreenCallback screenCallback;
    public ResourceDrawableLoader images;
    public TextPaintFactory paints;
    public NetController netController;
    public FrameServer frameServer;
    // MainActivity's Handler, and the activity that opens dialogs
    public Handler handler;
    public Activity activity;
    // The scene to show: 2 the menu, 4 share this screen, 5 watch a host
    public int screenIndex = 2;
    public int screenSize;
    public String playerName = "Player";
    // The host to watch, and the colour (extra) and name (text) that joining sends
    public String peerName;
    public int connectExtra = 0xFF1E88E5;
    public String connectText = "Player";

    @Override
    public void onCreate() {
        super.onCreate();
        this.images = new ResourceDrawableLoader(this);
        this.paints = new TextPaintFactory(this);
        this.netController = new NetController();
        this.frameServer = new FrameServer();
    }

    /** True once the app may draw over other apps, which the floating ball needs. */
    public boolean canDrawOverlays() {
        return Settings.canDrawOverlays(this);
    }

    public LabelPaint getPaint(int id) {
        return this.paints.getTextPaint(id);
    }

    /** The address that viewers ask for hosts, a setting: the local network's broadcast address by default. */
    public String searchAddress() {
        return getSharedPreferences("settings", MODE_PRIVATE).getString("search_address", "255.255.255.255");
    }
}
