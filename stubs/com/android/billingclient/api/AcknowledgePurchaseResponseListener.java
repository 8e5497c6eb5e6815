/* Part of the Google Play Billing 3 stand-in (see BillingClient). */
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
