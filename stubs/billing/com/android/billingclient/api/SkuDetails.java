// Stand-in for Play Billing (not the real library): one product of the store's product table.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    /** The product's JSON. */
    public final String a;
    public final JSONObject b;

    public SkuDetails(String json) throws JSONException {
        a = json;
        b = new JSONObject(json);
    }

    /** The SKU. */
    public String a() {
        return b.optString("productId");
    }

    /** The type: "subs" or "inapp". */
    public String b() {
        return b.optString("type");
    }

    /** The package name, empty when the product names none. */
    public String c() {
        return b.optString("packageName");
    }
}
