/*
 * Holds the loaded gift list together with one GiftConfig per placement key. The constructor fills
 * configs for all eight known keys, so a lookup by any of them finds an entry even before gifts
 * arrive. isEmpty reflects only the gift list.
 */
package app.wall.gift;

import com.prisario.appwall.GiftEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GiftResult {
    public final List<GiftEntity> gifts;
    public final Map<String, GiftConfig> configs;

    public GiftResult() {
        gifts = new ArrayList<>();
        configs = new HashMap<>();
        // Through fromKey, wall gets start 0, show 5 and limit 1000.
        configs.put("wall", GiftConfig.fromKey("wall"));
        configs.put("rate", GiftConfig.fromKey("rate"));
        configs.put("list", GiftConfig.fromKey("list"));
        configs.put("interstitial", GiftConfig.fromKey("interstitial"));
        configs.put("dialog", GiftConfig.fromKey("dialog"));
        configs.put("carousel", GiftConfig.fromKey("carousel"));
        configs.put("sidebar", GiftConfig.fromKey("sidebar"));
        configs.put("banner", GiftConfig.fromKey("banner"));
    }

    public boolean isEmpty() {
        return gifts.isEmpty();
    }

    @Override
    public String toString() {
        return "GiftResult{" +
                "configs=" + configs +
                ", gifts=" + gifts +
                '}';
    }
}
