package com.fh.hdutil;

import com.fh.util.ClientManager;
import com.jieli.lib.dv.control.connect.response.SendResponse;
import com.jieli.lib.dv.control.json.bean.SettingCmd;

/**
 * Device settings sent over the HD command link (ClientManager).
 */
public class DeviceClientCmd {
    private static DeviceClientCmd instance;

    public static synchronized DeviceClientCmd getInstance() {
        if (instance == null) instance = new DeviceClientCmd();
        return instance;
    }

    /** Asks the drone to move its access point to the 5 GHz band (topic WIFI_5G, status 1|0). */
    public void changeWifiOn5G(boolean on) {
        SettingCmd cmd = new SettingCmd();
        cmd.setTopic("WIFI_5G");
        cmd.setOperation("PUT");
        cmd.setParams("status", on ? "1" : "0");
        ClientManager.getClient().tryToPut(cmd, new SendResponse() {
            @Override
            public void onResponse(Integer code) {
                com.fh.util.Dbug.i("DeviceClientCmd", "WIFI_5G result " + code);
            }
        });
    }
}
