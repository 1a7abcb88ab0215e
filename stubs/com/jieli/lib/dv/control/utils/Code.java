// Stand-in for the HD device SDK's result codes: SendResponse codes and the text of a device errno.
package com.jieli.lib.dv.control.utils;

public class Code {
    public static final int SUCCESS = 1;
    public static final int FAILED = -1;
    public static final int REFUSED = -2;

    public static String getCodeDescription(int code) {
        switch (code) {
            case 0: return "ok";
            case 6: return "stream not open";
            case 15: return "rear camera busy";
            case 16: return "no rear camera";
            case 17: return "stream must be closed";
            default: return "device error " + code;
        }
    }
}
