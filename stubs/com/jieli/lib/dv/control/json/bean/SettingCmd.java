// Stand-in for the HD device SDK's setting bean: a topic, operation and string parameters sent by
// ClientManager's or UDPClientManager's client (see their wire format).
package com.jieli.lib.dv.control.json.bean;

import java.util.Map;

public class SettingCmd extends RequestCmd {
    public SettingCmd() {
        setOperation("PUT");
    }

    public void setParams(String key, String value) {
        params.put(key, value);
    }

    public void setParams(Map<String, String> map) {
        params.putAll(map);
    }
}
