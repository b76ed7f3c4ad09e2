package app.billing;

/**
 * Value of SkuCache.skuMap: one entry per registered or purchased sku. It carries no data; the
 * key alone records the sku.
 */
public class SkuEntry {
}
