/*
 * Shows a short toast with the given text in the caller's context.
 */
package com.fh.util;

import android.content.Context;
import android.widget.Toast;

public class ActivtyUtil {

    public static void openToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
