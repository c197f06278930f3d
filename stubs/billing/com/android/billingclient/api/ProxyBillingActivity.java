// Stand-in for Play Billing (not the real library): stands for Play's purchase screen, opened
// with the BUY_INTENT that the store gave. It ends the flow of the client whose screen is open:
// OK with the purchase that a test set, which the user then owns; else the user cancelled.
package com.android.billingclient.api;

import android.app.Activity;
import android.os.Bundle;

import b.a.a.a.p;

import java.util.Collections;

public class ProxyBillingActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BillingClientImpl client = BillingClientImpl.buying;
        Purchase purchase = BillingClientImpl.purchase;
        BillingClientImpl.buying = null;
        if (client != null && purchase != null && getIntent().getParcelableExtra("BUY_INTENT") != null) {
            BillingClientImpl.purchase = null;
            BillingClientImpl.owned.add(purchase);
            client.f(p.k, Collections.singletonList(purchase));
        } else if (client != null) {
            client.f(p.a);
        }
        finish();
    }
}
