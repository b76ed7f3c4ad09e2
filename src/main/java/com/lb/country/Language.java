/*
 * Holds a language's name and code and carries them between Android components as a Parcelable.
 * Instances compare equal and hash by name alone, so two entries with different codes but the same
 * name count as one in sets or map keys.
 */
package com.lb.country;

import android.os.Parcel;
import android.os.Parcelable;

public class Language implements Parcelable {
    public String name;
    public String code;
    public Language() {
    }
    /**
     * Reads code before name, the same order writeToParcel writes them; swapping either side would
     * put each value into the other field.
     */
    public Language(Parcel in) {
        this.code = in.readString();
        this.name = in.readString();
    }
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Language language = (Language) o;
        return name != null ? name.equals(language.name) :
                language.name == null;
    }
    @Override
    public int hashCode() {
        return name != null ? name.hashCode() : 0;
    }
    public int describeContents() {
        return 0;
    }
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(code);
        parcel.writeString(name);
    }
    public static final Parcelable.Creator<Language> CREATOR = new Parcelable.Creator<Language>() {
        @Override
        public Language createFromParcel(Parcel in) {
            return new Language(in);
        }
        @Override
        public Language[] newArray(int size) {
            return new Language[size];
        }
    };
}
