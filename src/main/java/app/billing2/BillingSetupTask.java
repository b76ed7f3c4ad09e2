/*
 * Builds the BillingClient, with the connector as purchase listener and pending purchases enabled.
 * It then schedules the first connection attempt by posting reconnectTask after the connector's
 * current retryDelay. It throws IllegalArgumentException when the shared application is not set
 * yet, so it must run after that is available.
 */
package app.billing2;

import android.app.Application;

import com.android.billingclient.api.BillingClient;

import app.base.AppContext;
import app.base.MainHandler;

public final class BillingSetupTask implements Runnable {
    public final BillingConnector connector;

    public BillingSetupTask(BillingConnector connector) {
        this.connector = connector;
    }

    @Override
    public final void run() {
        BillingConnector connector = this.connector;
        Application application = AppContext.getInstance().application;
        if (application == null) {
            throw new IllegalArgumentException("Please provide a valid Context.");
        }
        connector.billingClient = BillingClient.newBuilder(application).setListener(connector).enablePendingPurchases().build();

        MainHandler.getInstance().handler
                .postDelayed(connector.reconnectTask, connector.retryDelay);
    }
}
