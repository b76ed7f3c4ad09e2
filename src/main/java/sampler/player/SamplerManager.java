/*
 * Lazily created singleton that holds the selected sampler group and saves it in the
 * "sampler_preference" store, which SamplerUpdateHelper also uses for its timestamp. The
 * constructor restores the group that setGroup saved as flattened preference keys, or falls back
 * to AppUtils.createDefaultSamplerGroup. setGroup replaces both array slots, rewrites the keys,
 * releases engine gains 0 and 1, and posts a SamplerGroupEvent.
 */
package sampler.player;

import com.prisario.mix.samples.SamplerGroup;
import com.prisario.mix.samples.SamplerItem;

import app.util.AppUtils;

import app.core.mix.library.MusicLibrary;
import app.prefs.MmkvPreferences;
import app.audio.mixer.stream.AudioEngine;
import app.prefs.hook.SharedPreferenceHelper;
import app.base.StringUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SamplerManager {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance.
     */
    public static volatile SamplerManager instance;
    /**
     * The constructor and setGroup put the same group in both slots.
     */
    public final SamplerGroup[] groups;
    /**
     * Field initializers run before the constructor body, so preferences is ready when the saved
     * group is read.
     */
    public final SharedPreferenceHelper preferences = new SharedPreferenceHelper(new MmkvPreferences("sampler_preference", false));
    public final Set<String> pendingIds;

    public static SamplerManager getInstance() {
        if (instance == null) {
            synchronized (SamplerManager.class) {
                if (instance == null) {
                    instance = new SamplerManager();
                }
            }
        }
        return instance;
    }

    public SamplerManager() {
        groups = new SamplerGroup[2];
        SamplerGroup group = null;
        String groupId = preferences.getString("group_id", "preset_id");
        // The default "preset_id" means nothing was saved; a saved group with zero items also
        // falls back to the default group.
        if (!"preset_id".equals(groupId)) {
            int size = preferences.getInt("item_size", 0);
            if (size > 0) {
                group = new SamplerGroup();
                group.id = groupId;
                group.title = preferences.getString("group_title", "Default");
                for (int i = 0; i < size; i++) {
                    // Restored items get only a title and url, since setGroup stores nothing else
                    // per item.
                    SamplerItem item = new SamplerItem();
                    item.title = preferences.getString("item_title_" + i, "");
                    item.url = preferences.getString("item_url_" + i, "");
                    group.items.add(item);
                }
            }
        }
        if (group == null) {
            group = AppUtils.createDefaultSamplerGroup();
        }

        groups[0] = group;
        groups[1] = groups[0];
        pendingIds = new HashSet<>();
    }

    public boolean setGroup(int state, SamplerGroup group) {
        // Selecting a group equal to the current one changes nothing and returns false.
        if (!StringUtils.equalsSafe(groups[0], group)) {
            groups[1] = group;
            groups[0] = group;
            Map<String, Object> hashMap = new HashMap<>();
            hashMap.put("group_id", group.id);
            hashMap.put("group_title", group.title);
            hashMap.put("item_size", group.items.size());
            for (int i = 0; i < group.items.size(); i++) {
                SamplerItem item = group.items.get(i);
                hashMap.put("item_title_" + i, item.title);
                hashMap.put("item_url_" + i, item.url);
            }
            preferences.applyEdits(hashMap, null);
            AudioEngine.getInstance().getGain(0).release();
            AudioEngine.getInstance().getGain(1).release();
            MusicLibrary.getInstance().post(new SamplerGroupEvent(state, group));
            return true;
        }
        return false;
    }
}
