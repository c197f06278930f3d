// Stand-in for Play Billing (not the real library): what a purchase flow is to buy.
package com.android.billingclient.api;

import java.util.ArrayList;

public class BillingFlowParams {
    /** The SKUs name a package. */
    public boolean a;
    /** Obfuscated account id. */
    public String b;
    /** Old SKU purchase token. */
    public String c;
    /** Obfuscated profile id. */
    public String d;
    /** Proration mode. */
    public int e;
    public ArrayList<SkuDetails> f;
    /** Virtual reality flow. */
    public boolean g;
}
