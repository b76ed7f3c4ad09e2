/*
 * Parcelable holder for a folder's path, its name and an integer count. The Parcel constructor
 * reads the three fields in the same order writeToParcel writes them.
 */
package com.prisario.ringtone.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class AudioFolder implements Parcelable {
    public String path;
    public String name;
    public int audioCount;

    public AudioFolder() {
    }

    /**
     * The read order must stay path, name, count to match writeToParcel.
     */
    public AudioFolder(Parcel in) {
        path = in.readString();
        name = in.readString();
        audioCount = in.readInt();
    }

    public static final Creator<AudioFolder> CREATOR = new Creator<AudioFolder>() {
        @Override
        public AudioFolder createFromParcel(Parcel in) {
            return new AudioFolder(in);
        }

        @Override
        public AudioFolder[] newArray(int size) {
            return new AudioFolder[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(name);
        dest.writeInt(audioCount);
    }
}
