// Stand-in for Google Play Billing (not served): there is no store here, so nothing is bought.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
