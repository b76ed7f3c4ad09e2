/*
 * Derives display settings for one gift placement from its key string: the list position to start
 * at, how many to show, and a limit. Keys not matched fall back to start 0, show 5 and limit 10.
 */
package app.wall.gift;

public class GiftConfig {
    public int startIndex;
    public int showCount;
    public int limit;

    public GiftConfig() {

    }

    public static GiftConfig fromKey(String key) {
        GiftConfig config = new GiftConfig();
        config.startIndex = "banner".equals(key) ? 2 : 0;
        config.showCount = showCountOf(key);
        config.limit = limitOf(key);
        return config;
    }

    public static int showCountOf(String key) {
        // For example, sidebar and interstitial give 3, carousel gives 10000, and wall or banner
        // fall through to 5.
        return "carousel".equals(key) ? 10000 : "sidebar".equals(key) ? 3 : "interstitial".equals(key) ? 3 : 5;
    }

    public static int limitOf(String key) {
        return "rate".equals(key) ? 5 : "dialog".equals(key) ? 2 : "wall".equals(key) ? 1000 : 10;
    }

    @Override
    public String toString() {
        return "GiftConfig{" +
                "startIndex=" + startIndex +
                ", showCount=" + showCount +
                ", limit=" + limit +
                '}';
    }
}
