package com.fh.hdutil;

import android.content.Context;
import android.os.Handler;

import com.fh.util.ClientManager;
import com.fh.util.Dbug;
import com.lanvifen.rxdrone.MainApplication;
import com.lanvifen.rxdrone.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Uploads a firmware file to the drone's FTP server (port 21 at the device address, anonymous,
 * binary, passive mode). The file comes from the app's assets (choose type 0) or from
 * PathUtil.VERSION_PATH (any other type). The result goes to the handler as what 260 with the
 * text of R.string.upload_file_success or upload_file_failed, and is returned.
 */
public class FTPClientUtil {
    private static final String TAG = "FTPClientUtil";
    public static final int PORT = 21;
    private static FTPClientUtil instance;
    private int chooseType;

    public static synchronized FTPClientUtil getInstance() {
        if (instance == null) instance = new FTPClientUtil();
        return instance;
    }

    public void setChooseType(int type) {
        chooseType = type;
    }

    public boolean uploadFile(String fileName, String remoteDir, Handler handler, Context context) {
        boolean ok;
        try (InputStream in = chooseType == 0 ? context.getAssets().open(fileName)
                : new FileInputStream(new File(PathUtil.VERSION_PATH, fileName))) {
            ok = store(deviceAddress(), remoteDir == null || remoteDir.isEmpty() ? fileName : remoteDir + "/" + fileName, in);
        } catch (IOException e) {
            Dbug.e(TAG, "upload " + fileName + " failed: " + e.getMessage());
            ok = false;
        }
        if (handler != null) {
            handler.obtainMessage(260, context.getString(ok ? R.string.upload_file_success : R.string.upload_file_failed)).sendToTarget();
        }
        return ok;
    }

    private static String deviceAddress() {
        String ip = ClientManager.getClient().getAddress();
        return ip != null ? ip : MainApplication.getApplication().connectIP;
    }

    private static boolean store(String host, String path, InputStream data) throws IOException {
        try (Socket control = new Socket()) {
            control.connect(new InetSocketAddress(host, PORT), 5000);
            control.setSoTimeout(15000);
            BufferedReader in = new BufferedReader(new InputStreamReader(control.getInputStream(), StandardCharsets.UTF_8));
            OutputStream out = control.getOutputStream();
            if (reply(in) != 220) return false;
            int code = command(out, in, "USER anonymous");
            if (code == 331) code = command(out, in, "PASS anonymous");
            if (code != 230 || command(out, in, "TYPE I") != 200) return false;
            if (command(out, in, "PASV") != 227) return false;
            Matcher m = Pattern.compile("(\\d+),(\\d+),(\\d+),(\\d+),(\\d+),(\\d+)").matcher(lastLine);
            if (!m.find()) return false;
            int port = Integer.parseInt(m.group(5)) * 256 + Integer.parseInt(m.group(6));
            try (Socket dataSocket = new Socket()) {
                dataSocket.connect(new InetSocketAddress(host, port), 5000);
                code = command(out, in, "STOR " + path);
                if (code != 150 && code != 125) return false;
                OutputStream dataOut = dataSocket.getOutputStream();
                byte[] buf = new byte[8192];
                int n;
                while ((n = data.read(buf)) > 0) dataOut.write(buf, 0, n);
            }
            code = reply(in);
            command(out, in, "QUIT");
            return code == 226 || code == 250;
        }
    }

    private static String lastLine;

    private static int command(OutputStream out, BufferedReader in, String cmd) throws IOException {
        out.write((cmd + "\r\n").getBytes(StandardCharsets.US_ASCII));
        out.flush();
        return reply(in);
    }

    /** Reads one reply (multi-line replies end with "NNN "), returning its code. */
    private static int reply(BufferedReader in) throws IOException {
        String line;
        do {
            line = in.readLine();
            if (line == null) return -1;
        } while (line.length() < 4 || line.charAt(3) == '-' || !Character.isDigit(line.charAt(0)));
        lastLine = line;
        return Integer.parseInt(line.substring(0, 3));
    }
}
