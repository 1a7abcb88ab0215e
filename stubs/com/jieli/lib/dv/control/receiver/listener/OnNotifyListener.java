// Stand-in for the HD device SDK's notification callback: every line the device sends on the
// command link (replies and unsolicited notifications) arrives here as a NotifyInfo, on the main
// thread.
package com.jieli.lib.dv.control.receiver.listener;

import com.jieli.lib.dv.control.json.bean.NotifyInfo;

public interface OnNotifyListener {
    void onNotify(NotifyInfo data);
}
