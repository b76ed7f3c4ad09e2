/*
 * Parcel fields are written and read in the same fixed order. Any new field must be added at the
 * same place in writeToParcel and in the Parcel constructor, or every later field shifts. Because
 * equality and hashing use path alone, collections treat two items for the same file as one song
 * even when other fields differ.
 */
package com.prisario.mix.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One song of the DJ library. length is in ms, dateModified in ms, folder is the parent folder
 * and queuePosition the order kept in playlist_map's sort column.
 * Two items are equal when their paths are equal.
 */
public class AudioItem implements Parcelable {

    /**
     * One shared instance with all fields at their defaults. Its fields are public, so writing to
     * them changes them for every user.
     */
    public static final AudioItem EMPTY = new AudioItem();

    public long id;
    public String title;
    public String artist;
    public String album;
    public String path;
    public String folder;
    public long albumId;
    /**
     * An int of milliseconds, so it covers songs up to about 24.8 days.
     */
    public int length;
    public long dateModified;
    public float bpm;
    public float originalBpm;
    public float speed;
    public float volume;
    public int queuePosition;

    public AudioItem() {
    }

    protected AudioItem(Parcel in) {
        id = in.readLong();
        title = in.readString();
        artist = in.readString();
        album = in.readString();
        path = in.readString();
        folder = in.readString();
        albumId = in.readLong();
        length = in.readInt();
        dateModified = in.readLong();
        bpm = in.readFloat();
        originalBpm = in.readFloat();
        speed = in.readFloat();
        volume = in.readFloat();
        queuePosition = in.readInt();
    }

    public static final Creator<AudioItem> CREATOR = new Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            return new AudioItem(in);
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(title);
        dest.writeString(artist);
        dest.writeString(album);
        dest.writeString(path);
        dest.writeString(folder);
        dest.writeLong(albumId);
        dest.writeInt(length);
        dest.writeLong(dateModified);
        dest.writeFloat(bpm);
        dest.writeFloat(originalBpm);
        dest.writeFloat(speed);
        dest.writeFloat(volume);
        dest.writeInt(queuePosition);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AudioItem)) {
            return false;
        }
        AudioItem other = (AudioItem) o;
        // Only path is compared; two items with null paths are equal.
        return path != null ? path.equals(other.path) : other.path == null;
    }

    @Override
    public int hashCode() {
        // Matches equals: a null path hashes to 0, the same as every other null-path item.
        return path != null ? path.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "AudioItem{id=" + id + ", title='" + title + "', artist='" + artist + "', album='" + album
                + "', path='" + path + "', length=" + length + "}";
    }
}
