/*
 * Fixes the GiftRequest key to "interstitial" and passes the caller's record flag through
 * unchanged.
 */
package lib.ads.appwall.data.filter.request;

import appwall.data.gift.request.GiftRequest;

/**
 * The gift shown full screen in place of an interstitial ("interstitial").
 */
public class DefaultGiftRequest extends GiftRequest {
    public DefaultGiftRequest(boolean record) {
        super("interstitial", record);
    }
}
