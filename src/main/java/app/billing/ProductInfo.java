/*
 * Mutable record for one product, keyed by an unchanging id. It holds store details, price,
 * subscription period data, a purchase token and a numeric state. Every field except id and state
 * starts as null or zero until other code sets it.
 */
package app.billing;

import com.android.billingclient.api.SkuDetails;

import com.android.billingclient.api.ProductDetails;

public class ProductInfo {
    public final String id;
    public SkuDetails skuDetails;
    public String type;
    public String offerToken;
    public ProductDetails productDetails;
    public String title;
    public String description;
    public long priceAmountMicros;
    public String priceCurrencyCode;
    public String priceFormatted;
    public int recurrenceMode;
    public String billingPeriod;
    public String freeTrialPeriod;
    public int state;
    public String purchaseToken;

    public ProductInfo(String id, int state) {
        this.id = id;
        this.state = state;
    }

    /**
     * Only state values 3 and 4 count as subscriptions; the type string is not checked.
     */
    public boolean isSubscription() {
        return state == 3 || state == 4;
    }

    /**
     * Debug text with m-prefixed labels. It leaves out skuDetails and purchaseToken, and prints
     * productDetails through its own toString.
     */
    @Override
    public String toString() {
        return "ProductInfo{" +
                "mId='" + id + '\'' +
                ", mType='" + type + '\'' +
                ", mTitle='" + title + '\'' +
                ", mDescription='" + description + '\'' +
                ", mOfferToken='" + offerToken + '\'' +
                ", mPriceAmountMicros=" + priceAmountMicros +
                ", mPriceCurrencyCode='" + priceCurrencyCode + '\'' +
                ", mPriceFormatted='" + priceFormatted + '\'' +
                ", mBillingPeriod='" + billingPeriod + '\'' +
                ", mFreeTrialPeriod='" + freeTrialPeriod + '\'' +
                ", mRecurrenceMode=" + recurrenceMode +
                ", mProductDetails=" + productDetails +
                ", mProductState=" + state +
                '}';
    }
}
