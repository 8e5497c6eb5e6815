/* Part of the Google Play Billing 3 stand-in (see BillingClient). */
package com.android.billingclient.api;

public class PurchaseHistoryRecord {
    final Purchase purchase;

    PurchaseHistoryRecord(Purchase purchase) {
        this.purchase = purchase;
    }
}
