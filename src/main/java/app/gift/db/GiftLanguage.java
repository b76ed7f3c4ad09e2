/*
 * Pairs a title string resource with detail resources that queryGifts picks by index.
 */
package app.gift.db;

public class GiftLanguage {

    public int titleRes;

    public int[] detailRes;

    public GiftLanguage(int title, int[] details) {
        this.titleRes = title;
        this.detailRes = details;
    }
}
