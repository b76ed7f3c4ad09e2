/*
 * Re-queries product details through the manager's loader. It does nothing until connect() has
 * created the loader and the connector is ready. The stored listener is cast to
 * app.billing.BillingManager, so it must be that class.
 */
package app.billing2;


public final class BillingPoller implements Runnable {
    public final ProductStore.StoreListener storeListener;

    public BillingPoller(ProductStore.StoreListener storeListener) {
        this.storeListener = storeListener;
    }

    @Override
    public final void run() {
        app.billing.BillingManager bm = (app.billing.BillingManager) this.storeListener;
        if (bm.billingFlow != null && bm.connector.isReady()) {
            ((BillingManager) bm.billingFlow).queryProductDetails();
        }
    }
}
