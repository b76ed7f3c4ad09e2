/*
 * Parcelable description of a section of an audio file, given by path, start position, duration,
 * pts and gain. The three-argument constructor uses a gain of 1, and the four-argument one takes
 * an explicit gain. Both set pts equal to duration. The path-and-gain constructor starts at 0 and
 * sets duration and pts to -1. The Parcel constructor reads the fields in the order writeToParcel
 * writes them.
 */
package com.prisario.ringtone.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class AudioSource implements Parcelable {
    public String path;
    public int startPos;
    public int duration;
    public int pts;
    public float gain;

    public AudioSource(String path, int startPos, int duration) {
        this.path = path;
        this.startPos = startPos;
        this.duration = duration;
        this.gain = 1f;
        // pts starts out equal to duration, so a duration of 5000 also gives a pts of 5000.
        this.pts = duration;
    }

    /**
     * Unlike the other constructors, this one takes no length: duration and pts are both -1 and
     * startPos is 0.
     */
    public AudioSource(String path, float gain) {
        this.path = path;
        this.startPos = 0;
        this.duration = -1;
        this.gain = gain;
        this.pts = -1;
    }

    public AudioSource(String path, int startPos, int duration, float gain) {
        this.path = path;
        this.startPos = startPos;
        this.duration = duration;
        this.gain = gain;
        this.pts = duration;
    }

    /**
     * The reads follow writeToParcel's order (path, startPos, duration, pts, gain), so the two
     * methods must change together.
     */
    public AudioSource(Parcel in) {
        path = in.readString();
        startPos = in.readInt();
        duration = in.readInt();
        pts = in.readInt();
        gain = in.readFloat();
    }

    public static final Creator<AudioSource> CREATOR = new Creator<AudioSource>() {
        @Override
        public AudioSource createFromParcel(Parcel in) {
            return new AudioSource(in);
        }

        @Override
        public AudioSource[] newArray(int size) {
            return new AudioSource[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeInt(startPos);
        dest.writeInt(duration);
        dest.writeInt(pts);
        dest.writeFloat(gain);
    }

    @Override
    public String toString() {
        return "AudioSource{" +
                "path='" + path + '\'' +
                ", startPos=" + startPos +
                ", duration=" + duration +
                ", pts=" + pts +
                ", gain=" + gain +
                '}';
    }
}
