/*
 * Stand-in for Google Play Billing's BillingClientImpl. No Play Store is reached: the client
 * "connects" at once, answers from BillingStandIn (empty unless a test fills it), and a purchase
 * flow never buys anything (it answers BILLING_UNAVAILABLE). Answers arrive on the main thread
 * like the real library's.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

final class BillingClientImpl extends BillingClient {
    private static final int DISCONNECTED = 0;
    private static final int CONNECTING = 1;
    private static final int CONNECTED = 2;
    private static final int CLOSED = 3;

    final Context context;
    final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile int state = DISCONNECTED;

    BillingClientImpl(Context context, PurchasesUpdatedListener listener) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.purchasesUpdatedListener = listener;
    }

    static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    private static BillingResult disconnected() {
        return result(BillingResponseCode.SERVICE_DISCONNECTED, "Service connection is disconnected.");
    }

    @Override
    public boolean isReady() {
        return state == CONNECTED;
    }

    @Override
    public BillingResult isFeatureSupported(String feature) {
        if (!isReady()) {
            return disconnected();
        }
        // Fixed answer: only the two subscription features are reported supported and every other
        // feature not, whereas the real client asks the Play Store.
        if (FeatureType.SUBSCRIPTIONS.equals(feature) || FeatureType.SUBSCRIPTIONS_UPDATE.equals(feature)) {
            return result(BillingResponseCode.OK, "");
        }
        return result(BillingResponseCode.FEATURE_NOT_SUPPORTED, "Feature is not supported.");
    }

    @Override
    public void startConnection(final BillingClientStateListener listener) {
        if (isReady()) {
            listener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
            return;
        }
        if (state == CONNECTING) {
            listener.onBillingSetupFinished(result(BillingResponseCode.DEVELOPER_ERROR,
                    "Client is already in the process of connecting to billing service."));
            return;
        }
        if (state == CLOSED) {
            listener.onBillingSetupFinished(disconnected());
            return;
        }
        state = CONNECTING;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (state != CONNECTING) {
                    return;
                }
                state = CONNECTED;
                BillingStandIn.register(BillingClientImpl.this);
                listener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
            }
        });
    }

    @Override
    public void endConnection() {
        state = CLOSED;
        BillingStandIn.unregister(this);
    }

    @Override
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final BillingResult answer = isReady() ? result(BillingResponseCode.BILLING_UNAVAILABLE,
                "Google Play Store is not available on this device.") : disconnected();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                purchasesUpdatedListener.onPurchasesUpdated(answer, null);
            }
        });
        return answer;
    }

    @Override
    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        if (!isReady()) {
            listener.onSkuDetailsResponse(disconnected(), null);
            return;
        }
        final String type = params.getSkuType();
        if (TextUtils.isEmpty(type)) {
            listener.onSkuDetailsResponse(result(BillingResponseCode.DEVELOPER_ERROR,
                    "SKU type can't be empty."), null);
            return;
        }
        final List<String> skus = params.getSkusList();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                List<SkuDetails> found = new ArrayList<>();
                for (SkuDetails details : BillingStandIn.skuDetails()) {
                    if (type.equals(details.getType()) && skus.contains(details.getSku())) {
                        found.add(details);
                    }
                }
                listener.onSkuDetailsResponse(result(BillingResponseCode.OK, ""), found);
            }
        });
    }

    @Override
    public void queryPurchasesAsync(String skuType, final PurchasesResponseListener listener) {
        if (!isReady()) {
            listener.onQueryPurchasesResponse(disconnected(), new ArrayList<Purchase>());
            return;
        }
        if (TextUtils.isEmpty(skuType)) {
            listener.onQueryPurchasesResponse(result(BillingResponseCode.DEVELOPER_ERROR,
                    "Please provide a valid SKU type."), new ArrayList<Purchase>());
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // skuType is ignored past the empty check, so every stored purchase comes back,
                // in-app and subscription alike, while the real library returns only purchases of
                // the requested type.
                listener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), BillingStandIn.purchases());
            }
        });
    }

    @Override
    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        if (!isReady()) {
            listener.onAcknowledgePurchaseResponse(disconnected());
            return;
        }
        final String token = params.getPurchaseToken();
        if (TextUtils.isEmpty(token)) {
            listener.onAcknowledgePurchaseResponse(result(BillingResponseCode.DEVELOPER_ERROR,
                    "Invalid purchase token."));
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                boolean known = BillingStandIn.acknowledge(token);
                listener.onAcknowledgePurchaseResponse(known ? result(BillingResponseCode.OK, "")
                        : result(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned."));
            }
        });
    }
}
