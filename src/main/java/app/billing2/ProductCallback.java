/*
 * CallbackList adapter that tells each ProductListener about one product with update code 1. The
 * ProductStore constructor argument is not kept.
 */
package app.billing2;

import app.base.CallbackList;
import app.billing.ProductInfo;
import app.billing.ProductListener;

public class ProductCallback implements CallbackList.Callback {
  public final ProductInfo productInfo;

  public ProductCallback(ProductStore productController, ProductInfo productInfo) {
    this.productInfo = productInfo;
  }

  @Override
  public void accept(Object obj) {
    ProductListener listener = (ProductListener) obj;
    listener.onProductUpdated(1, this.productInfo);
  }
}
