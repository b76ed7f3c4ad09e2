/*
 * Works like DefaultGiftRequest but uses the "dialog" key, passing record through unchanged.
 */
package lib.ads.appwall.data.filter.request;

import appwall.data.gift.request.GiftRequest;

/**
 * The gift shown in the exit dialog ("dialog").
 */
public class ExitGiftRequest extends GiftRequest {
    public ExitGiftRequest(boolean record) {
        super("dialog", record);
    }
}
