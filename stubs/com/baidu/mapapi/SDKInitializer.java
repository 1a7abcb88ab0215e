// Stand-in for the Baidu map SDK initializer: keeps the context and coordinate type the app sets.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private static Context context;
    private static CoordType coordType;

    /**
     * Only stores the application context, whereas Baidu's initialize also sets the map SDK up.
     */
    public static void initialize(Context context) {
        SDKInitializer.context = context.getApplicationContext();
    }

    public static void setCoordType(CoordType type) {
        coordType = type;
    }
}
