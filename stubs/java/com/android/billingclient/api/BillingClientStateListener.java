/*
 * Stand-in for Google Play Billing's com.android.billingclient.api.BillingClientStateListener.
 * Only the callback this app implements and the stand-in calls is declared.
 */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);
}
