/*
 * Reads free space from StatFs on the external storage root; getAvailableBytes counts only blocks
 * available to apps, not reserved ones.
 */
package com.fh.util;

import android.os.Environment;
import android.os.StatFs;

public class StorageUtil {

    /** Free bytes on external storage, 0 when it is not mounted. */
    public static long getSdCardFreeBytes() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) return 0;
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return stat.getAvailableBytes();
    }
}
