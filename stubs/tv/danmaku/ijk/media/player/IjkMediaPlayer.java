// Stand-in for ijkplayer's native IjkMediaPlayer (libijkplayer.so): no native code. It reads the
// "tcp://host:port" stream it is given, cuts it into JPEG frames (FFD8 .. FFD9) and draws each one
// stretched onto the Surface it was handed. Other content is skipped.
package tv.danmaku.ijk.media.player;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.view.Surface;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class IjkMediaPlayer implements IMediaPlayer {
    private static boolean loaded;

    private volatile Surface surface;
    private Uri uri;
    private volatile Socket socket;
    private Thread readThread;

    public static void loadLibrariesOnce(Object libLoader) {
        // The loader argument is ignored and no native library is loaded, unlike ijkplayer, which
        // loads its native libraries here; start() only checks this flag.
        loaded = true;
    }

    public static void native_profileBegin(String libName) {
    }

    public static void native_profileEnd() {
    }

    @Override
    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    @Override
    public void setDataSource(Uri uri) {
        this.uri = uri;
    }

    @Override
    public void prepareAsync() {
    }

    @Override
    public synchronized void start() {
        // Unlike ijkplayer, start() here needs no earlier prepare step, because it opens the
        // stream itself.
        if (!loaded || uri == null || readThread != null) return;
        readThread = new Thread(this::readLoop, "IjkMediaPlayer");
        readThread.start();
    }

    @Override
    public synchronized void stop() {
        readThread = null;
        Socket s = socket;
        socket = null;
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    @Override
    public void release() {
        stop();
        surface = null;
    }

    private void readLoop() {
        Thread self = Thread.currentThread();
        try (Socket s = new Socket()) {
            socket = s;
            s.connect(new InetSocketAddress(uri.getHost(), uri.getPort()), 3000);
            InputStream in = s.getInputStream();
            ByteArrayOutputStream frame = new ByteArrayOutputStream();
            int prev = -1, b;
            boolean inFrame = false;
            while (readThread == self && (b = in.read()) != -1) {
                if (!inFrame && prev == 0xFF && b == 0xD8) {
                    inFrame = true;
                    frame.reset();
                    frame.write(0xFF);
                }
                if (inFrame) {
                    frame.write(b);
                    if (prev == 0xFF && b == 0xD9) {
                        inFrame = false;
                        draw(frame.toByteArray());
                    }
                }
                prev = b;
            }
        } catch (IOException ignored) {
        }
    }

    private void draw(byte[] jpeg) {
        Surface out = surface;
        Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        if (out == null || bitmap == null || !out.isValid()) return;
        Canvas canvas = out.lockCanvas(null);
        canvas.drawBitmap(bitmap, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), null);
        out.unlockCanvasAndPost(canvas);
        bitmap.recycle();
    }
}
