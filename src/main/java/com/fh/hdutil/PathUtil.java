package com.fh.hdutil;

import android.content.Context;

import java.io.File;

/**
 * The app's storage folders, under its own external files directory (internal files when there is
 * no external storage). initPath must run before any path is read.
 */
public class PathUtil {
    public static String ROOT_PATH;
    public static String PICTURE_PATH;
    public static String TXT_PATH;
    public static String VERSION_PATH;

    public static void initPath(Context context) {
        File root = context.getExternalFilesDir(null);
        if (root == null) root = context.getFilesDir();
        ROOT_PATH = root.getPath();
        PICTURE_PATH = makeDir(root, "picture");
        TXT_PATH = makeDir(root, "txt");
        VERSION_PATH = makeDir(root, "version");
    }

    private static String makeDir(File root, String name) {
        File dir = new File(root, name);
        dir.mkdirs();
        return dir.getPath();
    }
}
