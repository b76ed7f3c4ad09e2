package app.billing2;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.util.Log;

import com.android.billingclient.api.Purchase;
import com.google.android.gms.internal.play_billing.zzb;

import d.b.a.a.a0;
import d.b.a.a.e_2;
import d.b.a.a.f_2;
import d.b.a.a.g_2;
import d.b.a.a.i_2;
import d.b.a.a.m;
import d.b.a.a.r;
import d.b.a.a.s;
import d.b.a.a.t;
import d.b.a.a.z;
import app.base.DateUtils;
import app.base.Logger;
import app.base.MainHandler;
import app.billing.BillingManager;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

/**
 * Owns the billing client and its connection state. It reconnects with exponential backoff from 1
 * s up to 15 minutes.
 */
public class BillingConnector implements m, g_2 {
    public e_2 billingClient;
    public final BillingListener listener;
    /**
     * Doubled by each scheduleReconnect, and reset to 1000 ms on a successful setup or an
     * immediate reconnect.
     */
    public long retryDelay = 1000L;
    // 0 = disconnected, 1 = connecting, 2 = connected
    public int retryState = 0;
    /**
     * Acts only in state 0 with a client present. State moves to 1 before any work, so a repeated
     * post during an attempt does nothing.
     */
    public final Runnable reconnectTask = new Runnable() {
        @Override
        public void run() {
            BillingConnector connector = BillingConnector.this;
            if (connector.retryState == 0) {
                e_2 client = connector.billingClient;
                if (client != null) {
                    int reason = 1;
                    connector.retryState = 1;
                    f_2 billingClientImpl = (f_2) client;
                    // Already connected: this reports through d directly instead of binding again.
                    if (billingClientImpl.c()) {
                        zzb.zzi("BillingClient", "Service connection is valid. No need to re-initialize.");
                        billingClientImpl.f.b(c.u.a_2.J(6));
                        connector.d(s.k);
                    } else {
                        t tracker;
                        i_2 result;
                        // Client state 1 (connecting) or 3 (closed) skips binding and reports a
                        // result to d.
                        if (billingClientImpl.a == 1) {
                            zzb.zzj("BillingClient",
                                    "Client is already in the process of connecting to billing service.");
                            tracker = billingClientImpl.f;
                            reason = 37;
                            result = s.d;
                        } else if (billingClientImpl.a == 3) {
                            zzb.zzj("BillingClient",
                                    "Client was already closed and can't be reused. Please create another instance.");
                            tracker = billingClientImpl.f;
                            reason = 38;
                            result = s.l;
                        } else {
                            // Marks the client as connecting before binding, so another attempt
                            // takes the branch above.
                            billingClientImpl.a = 1;
                            a0 a0Var = billingClientImpl.d_4;
                            IntentFilter intentFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                            intentFilter.addAction("com.android.vending.billing.ALTERNATIVE_BILLING");
                            z receiverHolder = a0Var.b;
                            Context context = a0Var.a;
                            // The flag keeps the receiver from being registered twice on later
                            // reconnects.
                            if (!receiverHolder.d_4) {
                                // The overload with flags exists from API 33; 2 is
                                // Context.RECEIVER_EXPORTED.
                                if (Build.VERSION.SDK_INT >= 33) {
                                    context.registerReceiver(receiverHolder.e.b, intentFilter, 2);
                                } else {
                                    context.registerReceiver(receiverHolder.e.b, intentFilter);
                                }
                                receiverHolder.d_4 = true;
                            }
                            zzb.zzi("BillingClient", "Starting in-app billing setup.");
                            billingClientImpl.h = new r(billingClientImpl, connector);
                            Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
                            intent.setPackage("com.android.vending");
                            List<ResolveInfo> listQueryIntentServices = billingClientImpl.e.getPackageManager().queryIntentServices(intent, 0);
                            // Only the first resolved service is used, and only if it belongs to
                            // com.android.vending.
                            if (listQueryIntentServices != null && !listQueryIntentServices.isEmpty()) {
                                ServiceInfo serviceInfo = listQueryIntentServices.get(0).serviceInfo;
                                if (serviceInfo != null) {
                                    String str = serviceInfo.packageName;
                                    String str2 = serviceInfo.name;
                                    if ("com.android.vending".equals(str) && str2 != null) {
                                        ComponentName componentName = new ComponentName(str, str2);
                                        Intent intent2 = new Intent(intent);
                                        intent2.setComponent(componentName);
                                        intent2.putExtra("playBillingLibraryVersion", billingClientImpl.b);
                                        // A successful bind returns here, leaving retryState at 1
                                        // until d is called.
                                        if (billingClientImpl.e.bindService(intent2, billingClientImpl.h, 1)) {
                                            zzb.zzi("BillingClient", "Service was bonded successfully.");
                                            return;
                                        }
                                        zzb.zzj("BillingClient", "Connection to Billing service is blocked.");
                                        reason = 39;
                                    } else {
                                        zzb.zzj("BillingClient", "The device doesn't have valid Play Store.");
                                        reason = 40;
                                    }
                                }
                            } else {
                                reason = 41;
                            }
                            // Every failed bind path ends here. Client state returns to 0 so a
                            // later attempt can start again.
                            billingClientImpl.a = 0;
                            zzb.zzi("BillingClient", "Billing service unavailable on device.");
                            tracker = billingClientImpl.f;
                            result = s.c;
                        }
                        // Records the failure reason, then hands the result to d. A non-zero code
                        // there sets state 0 and schedules a retry.
                        tracker.a(c.u.a_2.I(reason, 6, result));
                        connector.d(result);
                    }
                }
            }
        }
    };

    public interface BillingListener {
    }

    public BillingConnector(BillingListener listener) {
        this.listener = listener;
    }

    /**
     * Returns false when there is no client; otherwise true only if the chosen result's code is 0.
     * Each known name checks one client flag, and unknown names are logged as unsupported.
     */
    public boolean isFeatureSupported(String feature) {
        e_2 bconnector = this.billingClient;
        if (bconnector == null) {
            return false;
        }
        f_2 bcm = (f_2) bconnector;
        i_2 result;
        boolean clientReady = bcm.c();
        // While the client is not connected, the answer is s.l whatever the feature.
        if (!clientReady) {
            result = s.l;
            if (result.a != 0) {
                bcm.f.a(c.u.a_2.I(2, 5, result));
            } else {
                bcm.f.b(c.u.a_2.J(5));
            }
        } else {
            i_2 okResult = s.a;
            switch (feature) {
                case "subscriptions":
                    if (bcm.i) {
                        result = s.k;
                    } else {
                        result = s.n;
                    }
                    bcm.j(result, 9, 2);
                    break;
                case "subscriptionsUpdate":
                    if (bcm.j) {
                        result = s.k;
                    } else {
                        result = s.o;
                    }
                    bcm.j(result, 10, 3);
                    break;
                case "priceChangeConfirmation":
                    if (bcm.m) {
                        result = s.k;
                    } else {
                        result = s.p;
                    }
                    bcm.j(result, 35, 4);
                    break;
                case "bbb":
                    if (bcm.p) {
                        result = s.k;
                    } else {
                        result = s.u;
                    }
                    bcm.j(result, 30, 5);
                    break;
                case "aaa":
                    if (bcm.r) {
                        result = s.k;
                    } else {
                        result = s.q;
                    }
                    bcm.j(result, 31, 6);
                    break;
                case "ddd":
                    if (bcm.q) {
                        result = s.k;
                    } else {
                        result = s.s;
                    }
                    bcm.j(result, 21, 7);
                    break;
                case "ccc":
                    if (bcm.s_2) {
                        result = s.k;
                    } else {
                        result = s.r;
                    }
                    bcm.j(result, 19, 8);
                    break;
                // "eee" reads the same flag as "ccc", and "hhh" the same as "ggg"; only the
                // recorded ids differ.
                case "eee":
                    if (bcm.s_2) {
                        result = s.k;
                    } else {
                        result = s.r;
                    }
                    bcm.j(result, 61, 9);
                    break;
                case "fff":
                    if (bcm.t) {
                        result = s.k;
                    } else {
                        result = s.t;
                    }
                    bcm.j(result, 20, 10);
                    break;
                case "ggg":
                    if (bcm.u) {
                        result = s.k;
                    } else {
                        result = s.w;
                    }
                    bcm.j(result, 32, 11);
                    break;
                case "hhh":
                    if (bcm.u) {
                        result = s.k;
                    } else {
                        result = s.x;
                    }
                    bcm.j(result, 33, 12);
                    break;
                case "iii":
                    if (bcm.w) {
                        result = s.k;
                    } else {
                        result = s.z;
                    }
                    bcm.j(result, 60, 13);
                    break;
                default:
                    zzb.zzj("BillingClient", "Unsupported feature: ".concat(feature));
                    result = s.v;
                    bcm.j(result, 34, 1);
                    break;
            }
        }
        int a = result.a;
        if (Logger.debug) {
            Log.e("BillingManager", "isFeatureSupported featureType:" + feature + " responseCode:" + a);
        }
        return a == 0;
    }

    // Called by the billing client when the setup has finished.
    public void d(i_2 billingResult) {
        int code = billingResult.a;
        String debugMessage = billingResult.b;
        if (Logger.debug) {
            Log.d("BillingManager", "onBillingSetupFinished: " + code + " " + debugMessage);
        }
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
    public void e(i_2 billingResult, List<Purchase> list) {
        BillingManager bm = (BillingManager) listener;
        if (Logger.debug) {
            Log.e("BillingManager", "onBillingPurchasesUpdated billingResult:" + billingResult);
            Log.e("BillingManager", "onBillingPurchasesUpdated list:" + list);
        }
        ThreadLocal<SimpleDateFormat> dateFormat = DateUtils.dateFormat;
        // lastTime is set before handling, and the elapsed milliseconds are logged after.
        DateUtils.lastTime = System.currentTimeMillis();
        // A null list is skipped. Purchases are also dropped if connect has not yet created
        // billingFlow.
        if (list != null) {
            BillingLoader loader = bm.billingFlow;
            if (loader != null) {
                ((BillingHelper) loader).handlePurchasesResult(list);
            }
        }
        long currentTimeMillis = System.currentTimeMillis();
        Log.i("BillingClientHelper2", "\u8017\u65f6: " + (currentTimeMillis - DateUtils.lastTime));
        DateUtils.lastTime = currentTimeMillis;
    }

    /**
     * Removing first keeps at most one reconnect queued. The delay then doubles, 1 s, 2 s, 4 s and
     * so on, capped at 900000 ms (15 minutes).
     */
    public final void scheduleReconnect() {
        MainHandler.getInstance().handler.removeCallbacks(reconnectTask);
        MainHandler.getInstance().handler
                .postDelayed(reconnectTask, retryDelay);
        retryDelay = Math.min(retryDelay * 2L, TimeUnit.MINUTES.toMillis(15));
    }

    /**
     * Does nothing while connecting or connected, or before BillingSetupTask builds the client.
     * Otherwise it queues an attempt at once and resets backoff.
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

    public e_2 getBillingClient() {
        e_2 result = this.billingClient;
        // Throws NullPointerException with this message until BillingSetupTask has built the
        // client.
        Objects.requireNonNull(result, "getBillingClient");
        return result;
    }

    /**
     * True only from a setup result with code 0 until a later failure resets the state.
     */
    public boolean isReady() {
        return retryState == 2;
    }
}
