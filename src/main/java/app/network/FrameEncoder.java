package app.network;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

/**
 * Runs its own Looper: frames posted to its handler are JPEG-encoded through jpegStream and sent
 * to the FrameServer of every player, each as width, height, length and the JPEG bytes.
 */
public class FrameEncoder implements Runnable {
    public final NetController netController;
    public ByteArrayOutputStream jpegStream;
    public Handler handler;
    // the frame connection of each player, by client id
    public final SparseArray<DataOutputStream> outputs = new SparseArray<>();

    public FrameEncoder(NetController netController) {
        this.netController = netController;
    }

    @Override
    public void run() {
        Looper.prepare();
        this.handler = new Handler(Looper.myLooper());
        Looper.loop();
        for (int i = 0; i < this.outputs.size(); i++) {
            close(this.outputs.valueAt(i));
        }
    }

    public void send(Bitmap frame) {
        this.jpegStream.reset();
        frame.compress(Bitmap.CompressFormat.JPEG, 70, this.jpegStream);
        byte[] jpeg = this.jpegStream.toByteArray();
        SparseArray<PlayerInfo> players = this.netController.players;
        for (int i = 0; i < players.size(); i++) {
            PlayerInfo player = players.valueAt(i);
            DataOutputStream out = this.outputs.get(player.clientId);
            try {
                if (out == null) {
                    out = new DataOutputStream(new BufferedOutputStream(new Socket(player.address, FrameServer.PORT).getOutputStream()));
                    this.outputs.put(player.clientId, out);
                }
                out.writeInt(frame.getWidth());
                out.writeInt(frame.getHeight());
                out.writeInt(jpeg.length);
                out.write(jpeg);
                out.flush();
            } catch (IOException e) {
                // Not listening yet, or gone: the next frame tries again.
                this.outputs.remove(player.clientId);
                close(out);
            }
        }
    }

    public static void close(DataOutputStream out) {
        try {
            if (out != null) {
                out.close();
            }
        } catch (IOException e) {
            // already closed
        }
    }
}
