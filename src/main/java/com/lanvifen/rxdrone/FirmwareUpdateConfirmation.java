/*
 * Carries the SettingActivity that FirmwareUploadRunnable reads its handler and context from; it
 * holds nothing else.
 */
package com.lanvifen.rxdrone;

/**
 * Holder of the firmware-update confirmation that FirmwareUploadRunnable belongs to. As in the
 * first commit, nothing creates it: the update entry points are switched off in MainApplication.
 */
class FirmwareUpdateConfirmation {

    final SettingActivity activity;

    FirmwareUpdateConfirmation(SettingActivity activity) {
        this.activity = activity;
    }
}
