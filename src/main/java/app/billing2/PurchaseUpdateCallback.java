/*
 * Passes one product to each ProductListener with update code 2, the same code
 * ProductUpdateCallback sends.
 */
package app.billing2;

import app.base.CallbackList;
import app.billing.ProductInfo;
import app.billing.ProductListener;

public final class PurchaseUpdateCallback implements CallbackList.Callback {
  public final ProductInfo productInfo;

  public PurchaseUpdateCallback(ProductInfo productInfo) {
    this.productInfo = productInfo;
  }

  @Override
  public final void accept(Object obj) {
    ProductInfo productInfo = this.productInfo;
    ((ProductListener) obj).onProductUpdated(2, productInfo);
  }
}
