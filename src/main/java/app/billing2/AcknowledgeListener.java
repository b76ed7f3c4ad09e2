/*
 * Receives the answer to one purchase acknowledgement. It marks the purchase's skus as
 * acknowledged on success, then removes the purchase from the manager's in-flight set and ends the
 * purchase query once that set is empty.
 */
package app.billing2;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

public class AcknowledgeListener implements AcknowledgePurchaseResponseListener {

    public final BillingManager manager;
    public final Purchase purchase;

    public AcknowledgeListener(BillingManager manager, Purchase purchase) {
        this.manager = manager;
        this.purchase = purchase;
    }

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        // Response code 0 means success; state 4 is the same state handlePurchase gives an already
        // acknowledged purchase.
        if (billingResult.getResponseCode() == 0) {
            manager.store.applyPurchaseState(purchase, 4);
        }
        // The removal also runs on failure, so a failed acknowledgement cannot keep the purchase
        // query open.
        manager.processedPurchases.remove(purchase);
        if (manager.processedPurchases.isEmpty()) {
            manager.finishPurchaseQuery(0);
        }
    }
}
