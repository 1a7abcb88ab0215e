package com.fh.hdutil;

import android.content.Context;
import android.os.Handler;

import com.fh.util.ClientManager;
import com.fh.util.Dbug;
import com.lanvifen.rxdrone.MainApplication;
import com.lanvifen.rxdrone.R;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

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
        try {
            InputStream in = chooseType == 0 ? context.getAssets().open(fileName)
                    : new FileInputStream(new File(PathUtil.VERSION_PATH, fileName));
            ok = store(deviceAddress(), remoteDir == null || remoteDir.isEmpty() ? fileName : remoteDir + "/" + fileName, in);
            in.close();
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
        FTPClient ftp = new FTPClient();
        ftp.setConnectTimeout(5000);
        ftp.setDefaultTimeout(15000);
        try {
            ftp.connect(host, PORT);
            boolean ok = FTPReply.isPositiveCompletion(ftp.getReplyCode()) && ftp.login("anonymous", "anonymous")
                    && ftp.setFileType(FTP.BINARY_FILE_TYPE);
            if (ok) {
                ftp.enterLocalPassiveMode();
                ok = ftp.storeFile(path, data);
                ftp.logout();
            }
            return ok;
        } finally {
            ftp.disconnect();
        }
    }
}
