/*
 * run does all its work on the calling thread: it reads MainApplication's JPEG flag, device
 * settings and device description, then waits for FTPClientUtil.uploadFile, which also receives
 * the activity's handler and the activity, and posts exactly one result message afterwards.
 */
package com.lanvifen.rxdrone;

import com.fh.hdutil.FTPClientUtil;

/**
 * Chooses the firmware file and uploads it over FTP, then posts 256 on success or 257 on failure
 * to the activity's handler.
 */
class FirmwareUploadRunnable implements java.lang.Runnable {

    final FirmwareUpdateConfirmation owner;

    FirmwareUploadRunnable(FirmwareUpdateConfirmation owner) {
        this.owner = owner;
    }

    @Override
    public void run() {

        // JL_AC54.bfu is the default; the JPEG flag or front format 0 switches to JL_AC5X.bfu, and
        // the product checks below can still override both. Example: a product type containing
        // "79" but neither "54" nor "52" gives JL_OTA.bfu.
        String filename = "JL_AC54.bfu";
        if (MainApplication.getApplication().getJPEG()) {
            filename = "JL_AC5X.bfu";
        }
        if (MainApplication.getApplication().getDeviceSettingInfo().getFrontFormat() == 0) {
            filename = "JL_AC5X.bfu";
        }
        // The product type checks come last and override the JPEG and front-format picks, with
        // "54" tested before "52". The product type must be non-null.
        if (MainApplication.getApplication().getDeviceDesc().getProduct_type().contains("54")) {
            filename = "JL_AC54.bfu";
        } else if (MainApplication.getApplication().getDeviceDesc().getProduct_type().contains("52")) {
            filename = "JL_AC5X.bfu";
        } else if (MainApplication.getApplication().getDeviceDesc().getProduct_type().contains("79")) {
            filename = "JL_OTA.bfu";
        }

        boolean ret = FTPClientUtil.getInstance().uploadFile(filename, "",owner.activity.mHandler,owner.activity);
        if (ret) {
            owner.activity.mHandler.sendEmptyMessage(SettingActivity.MSG_UPLOAD_FINISH);
        } else {
            owner.activity.mHandler.sendEmptyMessage(SettingActivity.MSG_UPLOAD_FAILED);
        }
    }
}
