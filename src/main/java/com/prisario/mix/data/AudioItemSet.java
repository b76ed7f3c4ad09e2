/*
 * Each set is flattened to and from a Parcel in one fixed field order. Equality and hashing use
 * id, key, mediaId, name and path, but not count or albumId, so a set whose song count changes
 * still matches its older copy in hash-based collections.
 */
package com.prisario.mix.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A group of songs. id is the kind: -1 tracks, -2 album, -3 artist, -4 folder, -5 genre,
 * -6 playlist, -7 recordings, -8 queue. key is the playlist row id (playlist_map.p_id), mediaId the
 * MediaStore genre id, and albumId the album used for the set's album art.
 */
public class AudioItemSet implements Parcelable {

    public int id;
    public long key;
    public long mediaId;
    public String name;
    public String path;
    public int count;
    public long albumId;

    public AudioItemSet() {
    }

    /**
     * The read order must mirror writeToParcel exactly.
     */
    protected AudioItemSet(Parcel in) {
        id = in.readInt();
        key = in.readLong();
        mediaId = in.readLong();
        name = in.readString();
        path = in.readString();
        count = in.readInt();
        albumId = in.readLong();
    }

    public static final Creator<AudioItemSet> CREATOR = new Creator<AudioItemSet>() {
        @Override
        public AudioItemSet createFromParcel(Parcel in) {
            return new AudioItemSet(in);
        }

        @Override
        public AudioItemSet[] newArray(int size) {
            return new AudioItemSet[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeLong(key);
        dest.writeLong(mediaId);
        dest.writeString(name);
        dest.writeString(path);
        dest.writeInt(count);
        dest.writeLong(albumId);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AudioItemSet)) {
            return false;
        }
        AudioItemSet other = (AudioItemSet) o;
        // Null names or paths are equal only to null.
        return id == other.id && key == other.key && mediaId == other.mediaId
                && (name != null ? name.equals(other.name) : other.name == null)
                && (path != null ? path.equals(other.path) : other.path == null);
    }

    @Override
    public int hashCode() {
        // The usual 31-based hash over exactly the fields equals compares, so equal sets hash
        // alike.
        int result = id;
        // Folds the high 32 bits into the low ones; for example, key 5 contributes 5, and key 2^32
        // contributes 1.
        result = 31 * result + (int) (key ^ (key >>> 32));
        result = 31 * result + (int) (mediaId ^ (mediaId >>> 32));
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (path != null ? path.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "AudioItemSet{id=" + id + ", key=" + key + ", name='" + name + "', path='" + path
                + "', count=" + count + "}";
    }
}
