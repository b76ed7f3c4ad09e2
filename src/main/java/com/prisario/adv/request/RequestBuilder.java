/*
 * Static name-to-group registry filled once when the class loads. hasGroup and getIdCount look
 * names up, and getAdmobIdGroups exposes the map itself.
 */
package com.prisario.adv.request;

import java.util.HashMap;
import java.util.Map;

/**
 * The registry of ad groups by name. The app's own ad unit ids are not part of this source tree,
 * so every group carries Google's published sample ad unit id for its format.
 */
public class RequestBuilder {

    public static final Map<String, AdmobIdGroup> groups = new HashMap<>();

    static {
        // Each group holds a single id, with its type number as listed in AdmobIdGroup.
        groups.put("ADMOB_BANNER", new AdmobIdGroup(1, "ca-app-pub-3940256099942544/6300978111"));
        groups.put("ADMOB_INTERSTITIAL_MAIN", new AdmobIdGroup(2, "ca-app-pub-3940256099942544/1033173712"));
        // The three interstitial names are separate AdmobIdGroup objects that share the same id.
        groups.put("ADMOB_INTERSTITIAL_EXIT", new AdmobIdGroup(2, "ca-app-pub-3940256099942544/1033173712"));
        groups.put("ADMOB_INTERSTITIAL_FEATURES", new AdmobIdGroup(2, "ca-app-pub-3940256099942544/1033173712"));
        groups.put("ADMOB_NATIVE", new AdmobIdGroup(4, "ca-app-pub-3940256099942544/2247696110"));
        groups.put("ADMOB_NATIVE_EXIT", new AdmobIdGroup(4, "ca-app-pub-3940256099942544/2247696110"));
        groups.put("ADMOB_VIDEO_REWARD", new AdmobIdGroup(5, "ca-app-pub-3940256099942544/5224354917"));
    }

    /**
     * Returns the live map, so entries a caller adds or removes are seen by the other lookups.
     */
    public static Map<String, AdmobIdGroup> getAdmobIdGroups() {
        return groups;
    }

    public static boolean hasGroup(String groupName) {
        return groupName != null && groups.containsKey(groupName);
    }

    /** Number of ids of the group, 0 for an unknown group. */
    public static int getIdCount(String groupName) {
        AdmobIdGroup group = groupName == null ? null : groups.get(groupName);
        // Every group registered above gives 1.
        return group == null ? 0 : group.getItems().size();
    }
}
