package app.wall.gift;

import com.prisario.appwall.GiftEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GiftResult {
    public final List<GiftEntity> mGiftEntities;
    public final Map<String, GiftConfig> mGiftConfigs;

    /**
     * Every known key is pre-filled with its defaults, so a lookup for one of these eight keys
     * never returns null.
     */
    public GiftResult() {
        mGiftEntities = new ArrayList<>();
        mGiftConfigs = new HashMap<>();
        mGiftConfigs.put("wall", GiftConfig.fromKey("wall"));
        mGiftConfigs.put("rate", GiftConfig.fromKey("rate"));
        mGiftConfigs.put("list", GiftConfig.fromKey("list"));
        mGiftConfigs.put("interstitial", GiftConfig.fromKey("interstitial"));
        mGiftConfigs.put("dialog", GiftConfig.fromKey("dialog"));
        mGiftConfigs.put("carousel", GiftConfig.fromKey("carousel"));
        mGiftConfigs.put("sidebar", GiftConfig.fromKey("sidebar"));
        mGiftConfigs.put("banner", GiftConfig.fromKey("banner"));
    }

    /**
     * Emptiness looks only at the entities; the config map is never empty after construction.
     */
    public boolean isEmpty() {
        return mGiftEntities.isEmpty();
    }

    @Override
    public String toString() {
        return "GiftResult{" +
                "mGiftConfigs=" + mGiftConfigs +
                ", mGiftEntities=" + mGiftEntities +
                '}';
    }
}
