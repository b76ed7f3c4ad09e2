/*
 * A pack and its samples travel together through one Parcel: readTypedList fills the final items
 * list in place, using the SamplerItem creator. A group is identified by its id alone, so title,
 * urls and samples play no part in equals or hashCode.
 */
package com.prisario.mix.samples;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * One sampler pack: the catalog entry shown in the store and the samples a deck side plays.
 * Two groups are equal when their ids are equal.
 */
public class SamplerGroup implements Parcelable {

    public String id;
    public String title;
    public String description;
    public String previewUrl;
    public String imageUrl;
    /**
     * Final and never null; samples are added to this list rather than replacing it.
     */
    public final List<SamplerItem> items = new ArrayList<>();

    public SamplerGroup() {
    }

    protected SamplerGroup(Parcel in) {
        id = in.readString();
        title = in.readString();
        description = in.readString();
        previewUrl = in.readString();
        imageUrl = in.readString();
        // Appends to the list that already exists, which is empty on a fresh instance.
        in.readTypedList(items, SamplerItem.CREATOR);
    }

    public static final Creator<SamplerGroup> CREATOR = new Creator<SamplerGroup>() {
        @Override
        public SamplerGroup createFromParcel(Parcel in) {
            return new SamplerGroup(in);
        }

        @Override
        public SamplerGroup[] newArray(int size) {
            return new SamplerGroup[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(previewUrl);
        dest.writeString(imageUrl);
        dest.writeTypedList(items);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SamplerGroup)) return false;
        String otherId = ((SamplerGroup) o).id;
        // Groups with null ids are equal to each other.
        return id != null ? id.equals(otherId) : otherId == null;
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }
}
