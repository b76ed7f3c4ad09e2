package app.billing2;

import app.billing.BillingManager;

public final class BillingPoller implements Runnable {
    public final ProductStore.StoreListener storeListener;

    public BillingPoller(ProductStore.StoreListener storeListener) {
        this.storeListener = storeListener;
    }

    /**
     * Requeries product details only when connected and connect has created the helper; otherwise
     * it does nothing. The cast requires the listener to be the BillingManager.
     */
    @Override
    public final void run() {
        BillingManager bm = (BillingManager) this.storeListener;
        if (bm.billingFlow != null && bm.connector.isReady()) {
            ((BillingHelper) bm.billingFlow).queryProductDetails();
        }
    }
}
