// Stand-in for the HD device SDK's request bean: topic and operation of a GET sent by
// ClientManager's client (see its wire format).
package com.jieli.lib.dv.control.json.bean;

import java.util.HashMap;
import java.util.Map;

public class RequestCmd {
    private String topic;
    private String operation = "GET";
    protected final Map<String, String> params = new HashMap<>();

    public String getTopic() { return topic; }
    public void setTopic(String topic) { this.topic = topic; }
    public String getOperation() { return operation; }
    public void setOperation(String operation) { this.operation = operation; }
    public Map<String, String> getParams() { return params; }

    @Override
    public String toString() {
        return topic + " " + operation + " " + params;
    }
}
