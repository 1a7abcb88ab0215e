/*
 * Turns one JSON object into a FileInfo, or returns null when the text is not JSON or lacks a
 * "path" string.
 */
package com.Util.json;

import com.lanvifen.bean.FileInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the device's JSON file descriptions, e.g. the "desc" of a PHOTO_CTRL notification:
 * {"path":"/DCIM/1/IMG_0001.JPG","video":false,"size":123456,"time":"2024-01-01 12:00:00",
 *  "camera":1,"duration":0}
 */
public class JSonManager {
    public static FileInfo parseFileInfo(String json) {
        try {
            JSONObject o = new JSONObject(json);
            String path = o.getString("path");
            // The name is the text after the last '/', e.g. "IMG_0001.JPG", and a path without '/'
            // is kept whole. A missing video, size or time falls back to false, 0 or "", and a
            // missing camera falls back to 1.
            FileInfo info = new FileInfo(path.substring(path.lastIndexOf('/') + 1), path, o.optBoolean("video"),
                    o.optLong("size"), o.optString("time"), o.optInt("camera", 1), false, 0);
            info.setDuration(o.optInt("duration"));
            return info;
        } catch (JSONException e) {
            return null;
        }
    }
}
