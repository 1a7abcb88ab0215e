/*
 * Carries a track's title, file path and length between activities as a Parcelable.
 */
package com.daldanex.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A music track picked in MusicLibraryActivity; duration in milliseconds.
 */
public class Song implements Parcelable {
    public String songName;
    public String path;
    public int duration;

    public Song(String songName, String path, int duration) {
        this.songName = songName;
        this.path = path;
        this.duration = duration;
    }

    /**
     * Reads the fields in the order writeToParcel writes them. Changing one order without the
     * other mixes up the values.
     */
    protected Song(Parcel in) {
        songName = in.readString();
        path = in.readString();
        duration = in.readInt();
    }

    public String getPath() {
        return path;
    }

    public int getDuration() {
        return duration;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(songName);
        dest.writeString(path);
        dest.writeInt(duration);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * CREATOR is the static field the Parcelable contract looks up to rebuild a Song from a
     * parcel.
     */
    public static final Creator<Song> CREATOR = new Creator<Song>() {
        @Override
        public Song createFromParcel(Parcel in) {
            return new Song(in);
        }

        @Override
        public Song[] newArray(int size) {
            return new Song[size];
        }
    };
}
