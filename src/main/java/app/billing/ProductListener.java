/*
 * Receives product changes with a numeric code; the shown callbacks pass 1 or 2.
 */
package app.billing;

public interface ProductListener {

    void onProductUpdated(int state, ProductInfo productInfo);
}
