// Stand-in for the HD device SDK's notification bean: one line received from the device (topic,
// errno, string parameters).
package com.jieli.lib.dv.control.json.bean;

import java.util.Map;

public class NotifyInfo {
    private final String topic;
    private final int errorType;
    private final Map<String, String> params;

    public NotifyInfo(String topic, int errorType, Map<String, String> params) {
        this.topic = topic;
        this.errorType = errorType;
        this.params = params;
    }

    public String getTopic() { return topic; }
    public int getErrorType() { return errorType; }
    public Map<String, String> getParams() { return params; }

    @Override
    public String toString() {
        return "NotifyInfo{topic=" + topic + ", errno=" + errorType + ", params=" + params + "}";
    }
}
