/*
 * Runs each download or delete job on this HandlerThread's looper, so jobs queue and execute one
 * at a time in the order given. start() must run before tryToStartTask, because getLooper returns
 * null for a thread that is not alive. Results travel back only as messages to the handler set
 * with setUIHandler, and they are dropped while no handler is set. tryToStopTask, called from
 * another thread, shares the stopped flag and the open connection with the worker to cut a running
 * download short. release also detaches the handler, so no late result arrives.
 */
package com.task;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.fh.util.ClientManager;
import com.fh.util.Dbug;
import com.lanvifen.bean.FileInfo;
import com.lanvifen.bean.MediaTaskInfo;
import com.jieli.lib.dv.control.connect.response.SendResponse;
import com.jieli.lib.dv.control.json.bean.SettingCmd;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Works through device-file jobs on its own thread. OP_DOWNLOAD fetches the file over HTTP from
 * the device (http://<device address>:HTTP_PORT<path>) into the app's cache directory and posts
 * what MSG_RESULT to the UI handler: arg1 1 with obj = the local path, or arg1 0 on failure.
 * OP_DELETE asks the device to delete the file (topic FILES_DELETE {path}) and posts
 * MSG_DELETE_RESULT with arg1 1 or 0.
 */
public class MediaTask extends HandlerThread {
    private static final String TAG = "MediaTask";
    public static final int OP_DOWNLOAD = 163;
    public static final int OP_DELETE = 164;
    public static final int MSG_RESULT = 83;
    public static final int MSG_DELETE_RESULT = 84;
    public static final int HTTP_PORT = 8080;
    private final Context context;
    /**
     * These fields are volatile because the caller's thread writes them while the worker thread
     * and the response callbacks read them.
     */
    private volatile Handler uiHandler;
    private volatile HttpURLConnection current;
    private volatile boolean stopped;

    public MediaTask(Context context, String name) {
        super(name);
        this.context = context.getApplicationContext();
    }

    public void setUIHandler(Handler handler) {
        uiHandler = handler;
    }

    public void tryToStartTask(final MediaTaskInfo task) {
        if (task == null || task.getInfo() == null) return;
        // Cleared before queuing, so a stop requested earlier does not cancel this job; clearing
        // it also re-arms any job still queued behind it.
        stopped = false;
        new Handler(getLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Any op other than OP_DELETE is treated as a download.
                if (task.getOp() == OP_DELETE) delete(task.getInfo());
                else post(MSG_RESULT, download(task.getInfo()));
            }
        });
    }

    private String download(FileInfo info) {
        String address = ClientManager.getClient().getAddress();
        if (address == null) return null;
        File out = new File(context.getCacheDir(), info.getName());
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http", address, HTTP_PORT, info.getPath()).openConnection();
            // Published so that tryToStopTask can disconnect this connection from another thread.
            current = c;
            c.setConnectTimeout(5000);
            c.setReadTimeout(10000);
            if (c.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
            try {
                InputStream in = c.getInputStream();
                OutputStream os = new FileOutputStream(out);
                byte[] buf = new byte[16384];
                int n;
                while (!stopped && (n = in.read(buf)) > 0) os.write(buf, 0, n);
                in.close();
                os.close();
            } finally {
                c.disconnect();
                current = null;
            }
        } catch (IOException e) {
            Dbug.e(TAG, "download " + info.getPath() + " failed: " + e.getMessage());
            // Removes any partly written file, so a failed download never leaves a truncated copy
            // in the cache.
            out.delete();
            return null;
        }
        // A stop seen by the loop ends it without an exception, so the partly written file is
        // discarded here and the job reports failure with arg1 0.
        if (stopped) {
            out.delete();
            return null;
        }
        return out.getPath();
    }

    private void delete(FileInfo info) {
        SettingCmd cmd = new SettingCmd();
        cmd.setTopic("FILES_DELETE");
        cmd.setOperation("PUT");
        cmd.setParams("path", info.getPath());
        ClientManager.getClient().tryToPut(cmd, new SendResponse() {
            @Override
            public void onResponse(Integer code) {
                Handler h = uiHandler;
                // Only a device reply of exactly 1 counts as success. The handler is read into a
                // local so a concurrent release cannot null it between the check and the use.
                if (h != null) h.obtainMessage(MSG_DELETE_RESULT, code == 1 ? 1 : 0, 0).sendToTarget();
            }
        });
    }

    private void post(int what, String path) {
        Handler h = uiHandler;
        // arg1 is 1 with the path in obj on success, or 0 with a null obj. For example, a download
        // cut short posts MSG_RESULT with arg1 0 and a null obj.
        if (h != null) h.obtainMessage(what, path != null ? 1 : 0, 0, path).sendToTarget();
    }

    public void tryToStopTask() {
        stopped = true;
        HttpURLConnection c = current;
        // Disconnecting makes a read blocked in download fail at once, instead of waiting out the
        // 10 s read timeout.
        if (c != null) c.disconnect();
    }

    public void release() {
        tryToStopTask();
        // Nulling the handler keeps results still in flight from being posted.
        uiHandler = null;
    }
}
