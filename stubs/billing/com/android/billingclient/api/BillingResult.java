// Stand-in for Play Billing (not the real library): a response code and its debug message.
package com.android.billingclient.api;

public class BillingResult {
    /** Response code: 0 is OK. */
    public int a;
    /** Debug message. */
    public String b;
}
