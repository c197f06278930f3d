// Stand-in for Play Billing (not the real library): a purchase, held as its JSON
// (productId, purchaseToken, purchaseState, acknowledged).
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    public final JSONObject c;

    public Purchase(String json) throws JSONException {
        c = new JSONObject(json);
    }

    /** The purchase token, null when it has none. */
    public String a() {
        return c.optString("purchaseToken", null);
    }
}
