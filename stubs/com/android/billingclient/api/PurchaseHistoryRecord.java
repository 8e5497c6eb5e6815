/* Part of the Google Play Billing 3 stand-in (see BillingClient): one past purchase. */
package com.android.billingclient.api;

/**
 * Carries no data, unlike the real record, which has its sku, token, time, JSON and signature.
 */
public class PurchaseHistoryRecord {
}
