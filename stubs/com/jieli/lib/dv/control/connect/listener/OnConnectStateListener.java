// Stand-in for the HD device SDK's connect-state callback: told the state of the TCP command link
// (ClientManager): 0 connected, 1 disconnected, 2 connect failed (see utils.Constants).
package com.jieli.lib.dv.control.connect.listener;

public interface OnConnectStateListener {
    void onStateChanged(Integer code);
}
