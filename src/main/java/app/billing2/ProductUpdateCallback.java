/*
 * CallbackList adapter that passes one product to each ProductListener with update code 2; every
 * element it receives must be a ProductListener.
 */
package app.billing2;

import app.base.CallbackList;
import app.billing.ProductInfo;
import app.billing.ProductListener;

public final class ProductUpdateCallback implements CallbackList.Callback {
    public final ProductInfo productInfo;

    public ProductUpdateCallback(ProductInfo productInfo) {
        this.productInfo = productInfo;
    }

    @Override
    public final void accept(Object obj) {
        ((ProductListener) obj).onProductUpdated(2, this.productInfo);
    }
}
