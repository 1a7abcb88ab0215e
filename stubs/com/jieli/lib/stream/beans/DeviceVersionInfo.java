// Stand-in for the stream SDK's device version bean (ParseHelper.parseDeviceVersionText).
package com.jieli.lib.stream.beans;

public class DeviceVersionInfo {
    private final String firmwareVersion;

    public DeviceVersionInfo(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public String getFirmwareVersion() { return firmwareVersion; }
}
