/*
 * Owns the BillingClient connection and its retry loop. BillingSetupTask builds the client and
 * posts reconnectTask, and that task starts the connection. onBillingSetupFinished then takes one
 * of two paths: it marks the connector ready and calls BillingManager.connect(), or it resets the
 * state and schedules a retry with exponential backoff. All retries are posted to the shared main
 * handler. Purchase updates arrive in onPurchasesUpdated and are passed to the manager's loader.
 */
package app.billing2;

import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import app.base.DateUtils;
import app.base.Logger;
import app.base.MainHandler;
import app.billing.BillingManager;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

public class BillingConnector implements PurchasesUpdatedListener, BillingClientStateListener {
    public BillingClient billingClient;
    public final BillingListener listener;
    /**
     * Delay before the next scheduled reconnect. It starts at one second and doubles after each
     * scheduled retry, up to fifteen minutes. It goes back to one second on success or on an
     * immediate reconnect.
     */
    public long retryDelay = 1000L;
    // 0 = disconnected, 1 = connecting, 2 = connected
    public int retryState = 0;
    /**
     * Starts a connection only from state 0, so a run while connecting or connected does nothing.
     * Without a client it also does nothing and leaves state 0.
     */
    public final Runnable reconnectTask = new Runnable() {
        @Override
        public void run() {
            BillingConnector connector = BillingConnector.this;
            if (connector.retryState == 0) {
                BillingClient client = connector.billingClient;
                if (client != null) {
                    connector.retryState = 1;
                    // The result arrives in onBillingSetupFinished. A non-zero code there sets
                    // state 0 and schedules a retry.
                    client.startConnection(connector);
                }
            }
        }
    };

    /**
     * Has no methods; the connector casts it to BillingManager wherever it needs to call back.
     */
    public interface BillingListener {
    }

    public BillingConnector(BillingListener listener) {
        this.listener = listener;
    }

    /**
     * Returns false when there is no client; otherwise true only if the client's result code is 0.
     */
    public boolean isFeatureSupported(String feature) {
        BillingClient bconnector = this.billingClient;
        if (bconnector == null) {
            return false;
        }
        BillingResult result = bconnector.isFeatureSupported(feature);
        int a = result.getResponseCode();
        if (Logger.enabled) {
            Log.e("BillingManager", "isFeatureSupported featureType:" + feature + " responseCode:" + a);
        }
        return a == 0;
    }

    // Called by the billing client when the setup has finished.
    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        int code = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        if (Logger.enabled) {
            Log.d("BillingManager", "onBillingSetupFinished: " + code + " " + debugMessage);
        }
        // Success resets the backoff, so a later failed setup retries after one second again.
        if (code == 0) {
            retryDelay = 1000L;
            retryState = 2;
            ((BillingManager) listener).connect();
        } else {
            retryState = 0;
            scheduleReconnect();
        }
    }

    // Called by the billing client when purchases have been updated.
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        // The listener is cast to BillingManager, so this callback only works when that class is
        // the listener.
        BillingManager bm = (BillingManager) listener;
        if (Logger.enabled) {
            Log.e("BillingManager", "onBillingPurchasesUpdated billingResult:" + billingResult);
            Log.e("BillingManager", "onBillingPurchasesUpdated list:" + list);
        }
        ThreadLocal<SimpleDateFormat> dateFormat = DateUtils.formatCache;
        DateUtils.lastTimestamp = System.currentTimeMillis();
        // A null list skips handling, and so does a loader that connect() has not created yet.
        if (list != null) {
            BillingLoader loader = bm.billingFlow;
            if (loader != null) {
                ((app.billing2.BillingManager) loader).handlePurchasesResult(list);
            }
        }
        // Logs the milliseconds since DateUtils.lastTimestamp, which was set just before the
        // handling above, then stores the current time there.
        long currentTimeMillis = System.currentTimeMillis();
        Log.i("BillingClientHelper2", "\u8017\u65f6: " + (currentTimeMillis - DateUtils.lastTimestamp));
        DateUtils.lastTimestamp = currentTimeMillis;
    }

    /**
     * Removing any pending task first leaves at most one reconnect queued. Each post uses the
     * delay as it was before doubling: 1000 ms, then 2000, 4000 and so on up to 512,000 ms. After
     * that the next wait is capped at 900,000 ms (15 minutes) and stays there.
     */
    public final void scheduleReconnect() {
        MainHandler.getInstance().handler.removeCallbacks(reconnectTask);
        MainHandler.getInstance().handler
                .postDelayed(reconnectTask, retryDelay);
        retryDelay = Math.min(retryDelay * 2L, TimeUnit.MINUTES.toMillis(15));
    }

    /**
     * Ignored unless the state is disconnected and a client exists. Otherwise any delayed retry is
     * replaced by one run posted right away, and the backoff restarts at one second.
     */
    public void reconnectNow() {
        if (retryState != 0) {
            return;
        }
        if (billingClient == null) {
            return;
        }
        MainHandler.getInstance().handler.removeCallbacks(reconnectTask);
        MainHandler.getInstance().handler.post(reconnectTask);
        retryDelay = 1000L;
    }

    /**
     * Throws NullPointerException with the message getBillingClient if BillingSetupTask has not
     * built the client yet.
     */
    public BillingClient getBillingClient() {
        BillingClient result = this.billingClient;
        Objects.requireNonNull(result, "getBillingClient");
        return result;
    }

    /**
     * Ready means state 2, which is set only in onBillingSetupFinished on a result code of 0.
     */
    public boolean isReady() {
        return retryState == 2;
    }
}
