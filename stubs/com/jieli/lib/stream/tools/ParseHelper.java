// Stand-in for the stream SDK's text parser: reads a device version text of "key=value" lines
// (key "firmware_version"); null when the text or the key is missing.
package com.jieli.lib.stream.tools;

import com.jieli.lib.stream.beans.DeviceVersionInfo;

public class ParseHelper {
    public static DeviceVersionInfo parseDeviceVersionText(String text) {
        if (text == null) return null;
        for (String line : text.split("\n")) {
            int eq = line.indexOf('=');
            if (eq > 0 && line.substring(0, eq).trim().equals("firmware_version")) {
                return new DeviceVersionInfo(line.substring(eq + 1).trim());
            }
        }
        return null;
    }
}
