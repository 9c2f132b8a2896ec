package app.capture;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;

import app.network.FrameEncoder;

import com.game.window.ScreenService;

/**
 * One screen capture: the projection from the user's consent, the ImageReader that its virtual
 * display draws into, and the encoder that each image goes to as a frame. The projection's stop
 * is told to the service as capture state 0.
 */
public class CaptureSession extends MediaProjection.Callback implements ImageReader.OnImageAvailableListener {
    public Context context;
    public ScreenService service;
    public MediaProjectionManager projectionManager;
    public int resultCode;
    public Intent resultData;
    public MediaProjection projection;
    public ImageReader imageReader;
    public FrameEncoder encoder;

    @Override
    public void onImageAvailable(ImageReader reader) {
        Image image = reader.acquireNextImage();
        if (image == null) {
            return;
        }
        // Rows may be padded past the width: copy whole rows, then crop.
        Image.Plane plane = image.getPlanes()[0];
        int width = image.getWidth();
        int height = image.getHeight();
        Bitmap padded = Bitmap.createBitmap(plane.getRowStride() / plane.getPixelStride(), height, Bitmap.Config.ARGB_8888);
        padded.copyPixelsFromBuffer(plane.getBuffer());
        image.close();
        Bitmap frame = Bitmap.createBitmap(padded, 0, 0, width, height);
        Handler handler = this.encoder.handler;
        if (handler != null) {
            handler.post(() -> this.encoder.send(frame));
        }
    }

    @Override
    public void onStop() {
        this.service.onCaptureStateChanged(0);
    }
}
