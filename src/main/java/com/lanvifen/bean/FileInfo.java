/*
 * Holds one album item: name, path, video flag, size and creation time are fixed by the
 * constructor, while duration and the media-store Uri are filled in later through setters and stay
 * 0 and null until then. The two selection flags are public and also writable through setters, so
 * list code can flip them directly. cameraType and source are kept with the item and appear only
 * in toString.
 */
package com.lanvifen.bean;

import android.net.Uri;

/**
 * One photo or video of the album. An item the media store has indexed also carries its Uri;
 * otherwise only the path.
 */
public class FileInfo {
    /**
     * Seeded by the constructor and changed either by setSelected or by direct writes; toString
     * leaves both selection flags out.
     */
    public boolean isSelected;
    public boolean isLastSelected;

    private String name;
    private String path;
    private boolean isVideo;
    private long size;
    private String createTime;
    private int cameraType;
    private int source;
    /**
     * Defaults to 0, so an item whose duration was never set shows as "0 s" in
     * FlightRecordActivity's rows.
     */
    private int duration;
    private Uri uri;

    public FileInfo(String name, String path, boolean isVideo, long size, String createTime,
                    int cameraType, boolean isSelected, int source) {
        this.name = name;
        this.path = path;
        this.isVideo = isVideo;
        this.size = size;
        this.createTime = createTime;
        this.cameraType = cameraType;
        this.isSelected = isSelected;
        this.source = source;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public boolean isVideo() {
        return isVideo;
    }

    public long getSize() {
        return size;
    }

    public String getCreateTime() {
        return createTime;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setIsLastSelected(boolean lastSelected) {
        isLastSelected = lastSelected;
    }

    @Override
    public String toString() {
        return "FileInfo{name=" + name + ", path=" + path + ", isVideo=" + isVideo + ", size=" + size
                + ", createTime=" + createTime + ", cameraType=" + cameraType + ", source=" + source
                + ", duration=" + duration + "}";
    }
}
