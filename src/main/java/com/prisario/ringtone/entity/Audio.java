/*
 * Parcelable record for one audio item: file and media fields, plus the cutter's mix track and the
 * ringtone type. The Parcel constructor reads fields in exactly the order writeToParcel writes
 * them, and neither includes position or mixTrack. copy and copyFrom transfer a smaller set that
 * also leaves out uri and ringType. Two instances are equal when their id and data match; hashCode
 * is a constant, so equal objects always hash alike.
 */
package com.prisario.ringtone.entity;

import android.media.RingtoneManager;
import android.os.Parcel;
import android.os.Parcelable;

import app.base.StringUtils;

public class Audio implements Parcelable {
    /**
     * Placeholder item with id -1 and title "Unknown". Its extension stays null, so getDisplayName
     * returns just "Unknown".
     */
    public static Audio createDefault() {
        Audio audio = new Audio();
        audio.id = -1;
        audio.title = "Unknown";
        audio.data = "";
        audio.size = 0;
        audio.duration = 0;
        audio.spell = "";
        audio.folder = "";
        audio.artist = "artist";
        audio.album = "album";
        audio.audioType = 1;
        audio.quality = 4;
        audio.state = 0;
        return audio;
    }

    public int id;
    public String title;
    public String data;
    public long size;
    public int duration;
    public String spell;
    public String extension;
    public String folder;
    /**
     * artist and album start as empty strings, while the other String fields stay null until set.
     */
    public String artist = "";
    public String album = "";
    public long albumId;
    public int audioType;
    public int quality;
    public int state;
    /**
     * position is neither parcelled nor copied, so it comes back as 0 after a parcel round trip or
     * copy().
     */
    public int position;
    public long lastModified;
    public float volume = 1.0f;
    public String uri;
    /**
     * The sound the cutter inserts at the right marker (mode 3); not parcelled.
     */
    public Audio mixTrack;
    /**
     * ringType defaults to RingtoneManager.TYPE_RINGTONE. It is parcelled, but copy and copyFrom
     * skip it.
     */
    public int ringType = RingtoneManager.TYPE_RINGTONE;

    public Audio() {
    }

    /**
     * Each read must match the type and order of the matching write in writeToParcel; adding a
     * field means changing both in the same position.
     */
    public Audio(Parcel in) {
        id = in.readInt();
        title = in.readString();
        data = in.readString();
        size = in.readLong();
        duration = in.readInt();
        spell = in.readString();
        extension = in.readString();
        folder = in.readString();
        artist = in.readString();
        album = in.readString();
        albumId = in.readLong();
        audioType = in.readInt();
        quality = in.readInt();
        state = in.readInt();
        lastModified = in.readLong();
        volume = in.readFloat();
        uri = in.readString();
        ringType = in.readInt();
    }

    public static final Creator<Audio> CREATOR = new Creator<Audio>() {
        @Override
        public Audio createFromParcel(Parcel in) {
            return new Audio(in);
        }

        @Override
        public Audio[] newArray(int size) {
            return new Audio[size];
        }
    };

    /**
     * The new instance gets position 0, a null uri, a null mixTrack and ringType TYPE_RINGTONE,
     * whatever this object holds. String fields are shared references.
     */
    public Audio copy() {
        Audio copy = new Audio();
        copy.id = id;
        copy.title = title;
        copy.data = data;
        copy.size = size;
        copy.duration = duration;
        copy.spell = spell;
        copy.extension = extension;
        copy.folder = folder;
        copy.artist = artist;
        copy.album = album;
        copy.albumId = albumId;
        copy.audioType = audioType;
        copy.quality = quality;
        copy.state = state;
        copy.lastModified = lastModified;
        copy.volume = volume;
        return copy;
    }

    /**
     * Overwrites the same subset that copy transfers, leaving this object's position, uri,
     * mixTrack and ringType as they were.
     */
    public void copyFrom(Audio from) {
        id = from.id;
        title = from.title;
        data = from.data;
        size = from.size;
        duration = from.duration;
        spell = from.spell;
        extension = from.extension;
        folder = from.folder;
        artist = from.artist;
        album = from.album;
        albumId = from.albumId;
        audioType = from.audioType;
        quality = from.quality;
        state = from.state;
        lastModified = from.lastModified;
        volume = from.volume;
    }

    public String getDisplayName() {
        // For example, title "song" with extension "mp3" gives "song.mp3", and a null extension
        // gives "song". An empty extension still adds the dot, giving "song.".
        return extension != null ? title + "." + extension : title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(data);
        dest.writeLong(size);
        dest.writeInt(duration);
        dest.writeString(spell);
        dest.writeString(extension);
        dest.writeString(folder);
        dest.writeString(artist);
        dest.writeString(album);
        dest.writeLong(albumId);
        dest.writeInt(audioType);
        dest.writeInt(quality);
        dest.writeInt(state);
        dest.writeLong(lastModified);
        dest.writeFloat(volume);
        dest.writeString(uri);
        dest.writeInt(ringType);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Audio that = (Audio) o;
        // Only id and data decide equality, so two items with different titles or volumes but the
        // same id and path are equal.
        return id == that.id && StringUtils.equalsSafe(data, that.data);
    }

    @Override
    public int hashCode() {
        // A constant hash stays consistent with equals, but every instance falls into the same
        // bucket of a hash-based collection.
        return 0;
    }

    @Override
    public String toString() {
        // Only some fields are printed; artist, album, volume, uri and ringType are left out.
        return "Audio{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", extension=" + extension +
                ", data='" + data + '\'' +
                ", size=" + size +
                ", duration=" + duration +
                ", audioType=" + audioType +
                ", state=" + state +
                '}';
    }
}
