// Stand-in for Play Billing (not the real library): which purchase to acknowledge.
package com.android.billingclient.api;

public class AcknowledgePurchaseParams {
    /** The purchase token. */
    public String a;
}
