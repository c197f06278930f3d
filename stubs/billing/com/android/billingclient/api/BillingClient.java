// Stand-in for Play Billing (not the real library): the billing client as the app holds it.
package com.android.billingclient.api;

public abstract class BillingClient {
    /** Ends the connection. */
    public abstract void b();

    public abstract void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener);
}
