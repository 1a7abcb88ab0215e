package com.lanvifen.rxdrone.host;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;

import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone that Robolectric plays for the app: it reports OpenGL ES 2.0, as every phone the app
 * runs on does (the video views' GPUImage asks for it).
 */
public final class Host {

    private Host() {
    }

    public static void phone() {
        Context context = RuntimeEnvironment.getApplication();
        ConfigurationInfo info = new ConfigurationInfo();
        info.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                .setDeviceConfigurationInfo(info);
    }
}
