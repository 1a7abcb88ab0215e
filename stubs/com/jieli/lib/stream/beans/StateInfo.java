// Stand-in for the stream SDK's device state bean: one CommandHub line from the device (command
// type, command number, parameters), passed in broadcasts as a Serializable extra.
package com.jieli.lib.stream.beans;

import java.io.Serializable;
import java.util.Arrays;

public class StateInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String cmdType;
    private final String cmdNumber;
    private final String[] param;

    public StateInfo(String cmdType, String cmdNumber, String[] param) {
        this.cmdType = cmdType;
        this.cmdNumber = cmdNumber;
        this.param = param == null ? new String[0] : param;
    }

    public String getCmdType() { return cmdType; }
    public String getCmdNumber() { return cmdNumber; }
    public String[] getParam() { return param; }

    @Override
    public String toString() {
        return "StateInfo{" + cmdType + ", " + cmdNumber + ", " + Arrays.toString(param) + "}";
    }
}
