/*
 * Pairs a fixed type with an ordered id list. The constructor copies the varargs ids in argument
 * order, and getItems returns the live, mutable list.
 */
package com.prisario.adv.request;

import java.util.ArrayList;

/**
 * The ad unit ids of one ad group, tried in order, and the group's ad type: 1 banner,
 * 2 interstitial, 3 rectangle, 4/8/10 native, 5 rewarded, 6 app open, 7 rewarded interstitial.
 */
public class AdmobIdGroup {
    public final int type;
    public final ArrayList<String> items = new ArrayList<>();

    public AdmobIdGroup(int type, String... ids) {
        this.type = type;
        for (String id : ids) {
            items.add(id);
        }
    }

    public ArrayList<String> getItems() {
        return items;
    }

    public int getType() {
        return type;
    }
}
