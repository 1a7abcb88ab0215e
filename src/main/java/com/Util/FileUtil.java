/*
 * Wraps file jobs for the album around Android's content resolver and media scanner. Shares go out
 * through the app's FileProvider authority, the same one AlbumPageFragment uses to open local
 * videos. mimeOf reads a coarse type from the file extension, and getMediaStoreUri and scanFile
 * use it to pick the video or image table or to filter files. tableUri maps that choice to the
 * external media-store table. Paths are matched against the store's DATA column, so they must be
 * absolute and spelled as the scanner recorded them.
 */
package com.Util;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.util.ArrayList;

/**
 * File helpers for the album: sharing, deleting files and their media-store rows, media scans.
 */
public class FileUtil {

    /**
     * Opens the system chooser to send one file, handed out through the app's FileProvider.
     */
    public static void ShareFile(File file, String mime, Context context) {
        // getUriForFile throws IllegalArgumentException when the file lies outside the paths the
        // provider is configured for, and the authority string must equal the provider's declared
        // authority.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mime);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Without the read grant the receiving app cannot open the content Uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(intent, "Share");
        // NEW_TASK lets a non-activity context, such as the application, start the chooser.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    /**
     * True only when a file existed at the path and was deleted.
     */
    public static boolean deleteFileWithPath(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        // isFile is false for a missing path or a directory, so delete is then not attempted and
        // the result is false.
        return file.isFile() && file.delete();
    }

    /**
     * Removes the media-store row of a file path from the video (isVideo) or image table. A store
     * that holds no such row, or one the app may not delete, refuses with a SecurityException:
     * there is then nothing of the app's to remove.
     */
    public static void deleteVideoInAlbum(Context context, String path, boolean isVideo) {
        try {
            // Rows are matched by exact DATA path, so a path with no row deletes nothing.
            context.getContentResolver().delete(tableUri(isVideo),
                    MediaStore.MediaColumns.DATA + "=?", new String[]{path});
        } catch (SecurityException ignored) {
        }
    }

    /**
     * Deletes each media-store Uri and returns how many rows went.
     */
    public static int deleteVideoInAlbumUri(Context context, ArrayList<Uri> uris, boolean isVideo) {
        int count = 0;
        for (Uri uri : uris) {
            count += context.getContentResolver().delete(uri, null, null);
        }
        return count;
    }

    /**
     * The media-store Uri of the file when the scanner has indexed it, else the given provider Uri.
     */
    public static Uri getMediaStoreUri(Context context, Uri providerUri, File file) {
        String mime = mimeOf(file.getName());
        Uri table = tableUri(mime.startsWith("video"));
        Cursor cursor = context.getContentResolver().query(table, new String[]{MediaStore.MediaColumns._ID},
                MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()}, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    // Appending the row id to the table Uri gives the item's content Uri, and the
                    // finally block still closes the cursor on this return.
                    return ContentUris.withAppendedId(table, cursor.getLong(0));
                }
            } finally {
                cursor.close();
            }
        }
        return providerUri;
    }

    /**
     * Asks the media scanner to index a new or changed file.
     */
    public static void notifyUpdate(Context context, File file, String mime) {
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, new String[]{mime}, null);
    }

    /**
     * Scans the videos (isVideo) or the photos of a folder through a connected scanner; does
     * nothing while the connection is not up.
     */
    public static void scanFile(MediaScannerConnection connection, String dir, boolean isVideo) {
        // The folder is listed before the connection check. A null dir, or a missing or unreadable
        // folder, yields null and ends the scan.
        File[] files = dir == null ? null : new File(dir).listFiles();
        if (connection == null || !connection.isConnected() || files == null) {
            return;
        }
        for (File file : files) {
            String mime = mimeOf(file.getName());
            if (file.isFile() && mime.startsWith(isVideo ? "video" : "image")) {
                connection.scanFile(file.getAbsolutePath(), mime);
            }
        }
    }

    private static String mimeOf(String name) {
        String lower = name.toLowerCase();
        if (lower.endsWith(".mp4") || lower.endsWith(".avi") || lower.endsWith(".mov") || lower.endsWith(".3gp")) {
            return "video/*";
        }
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png")) {
            return "image/*";
        }
        return "*/*";
    }

    private static Uri tableUri(boolean isVideo) {
        return isVideo ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    }
}
