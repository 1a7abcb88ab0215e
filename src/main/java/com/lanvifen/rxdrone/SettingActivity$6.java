package com.lanvifen.rxdrone;

/**
 * Holder of the firmware-update confirmation that SettingActivity$6$1 belongs to. As in the
 * first commit, nothing creates it: the update entry points are switched off in MainApplication.
 */
class SettingActivity$6 {

    final SettingActivity this$0;

    SettingActivity$6(SettingActivity this$0) {
        this.this$0 = this$0;
    }
}
