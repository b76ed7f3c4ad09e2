/*
 * A flat Parcelable of three strings, written and read in the same id, title, url order. It
 * defines no equals, so two separate instances are equal only when they are the same object.
 */
package com.prisario.mix.samples;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One sample of a pack. url is the online file (a bundled pack gives its asset path, e.g.
 * "sampler/audio_1.mp3"); it always contains "sampler/".
 */
public class SamplerItem implements Parcelable {

    public String id;
    public String title;
    public String url;

    public SamplerItem() {
    }

    /**
     * The read order must match writeToParcel.
     */
    protected SamplerItem(Parcel in) {
        id = in.readString();
        title = in.readString();
        url = in.readString();
    }

    public static final Creator<SamplerItem> CREATOR = new Creator<SamplerItem>() {
        @Override
        public SamplerItem createFromParcel(Parcel in) {
            return new SamplerItem(in);
        }

        @Override
        public SamplerItem[] newArray(int size) {
            return new SamplerItem[size];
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
        dest.writeString(url);
    }
}
