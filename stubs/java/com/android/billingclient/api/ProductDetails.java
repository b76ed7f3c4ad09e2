/*
 * Stand-in for Google Play Billing's com.android.billingclient.api.ProductDetails. This app only
 * declares a field of this type and never fills it, so the stand-in has no members.
 */
package com.android.billingclient.api;

public final class ProductDetails {
    private ProductDetails() {
    }
}
