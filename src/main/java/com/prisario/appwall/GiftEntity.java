/*
 * Plain data holder, Serializable so a gift can travel in an intent extra. Identity rests on
 * packageName alone, and the per-placement show counters are read and raised by GiftRequest.
 */
package com.prisario.appwall;

import java.io.Serializable;

/**
 * One promoted app of the gift wall: a row of the "gift" table plus the runtime state of its
 * images and install check. Two entities are equal when they name the same package.
 */
public class GiftEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Position in the list ("_index" column). */
    public int index;
    public String packageName;
    public String title;
    public String details;
    /** Icon image url. */
    public String icon;
    /** Poster image url, may be null. */
    public String poster;
    /** Store link, with the referrer appended. */
    public String url;
    public String version;
    public String type;
    public String target;
    public int clicked;
    public boolean submitted;

    /**
     * One show counter per placement; GiftRequest picks the field by placement name.
     */
    public int rateCount;
    public int dialogCount;
    public int listCount;
    public int sidebarCount;
    public int interstitialCount;
    public int bannerCount;

    /**
     * Set at runtime; GiftRequest skips installed gifts.
     */
    public boolean installed;
    /** The icon image is in the disk cache. */
    public boolean iconCached;
    /** The poster image is in the disk cache. */
    public boolean posterCached;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof GiftEntity)) {
            return false;
        }
        String other = ((GiftEntity) o).packageName;
        // Other fields are ignored, so two entries for one package count as equal and collapse in
        // a set; two null package names are also equal.
        return packageName == null ? other == null : packageName.equals(other);
    }

    @Override
    public int hashCode() {
        // Matches equals: a null package name hashes to 0.
        return packageName == null ? 0 : packageName.hashCode();
    }

    @Override
    public String toString() {
        // Leaves out urls, details and counters.
        return "GiftEntity{" +
                "index=" + index +
                ", packageName='" + packageName + '\'' +
                ", title='" + title + '\'' +
                ", version='" + version + '\'' +
                ", type='" + type + '\'' +
                ", clicked=" + clicked +
                ", installed=" + installed +
                '}';
    }
}
