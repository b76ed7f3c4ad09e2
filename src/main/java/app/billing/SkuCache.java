/*
 * Holds a mutable, initially empty map from SKU string to SkuEntry.
 */
package app.billing;

import java.util.HashMap;
import java.util.Map;

public class SkuCache {
    public final Map<String, SkuEntry> skuMap = new HashMap<>();
}
