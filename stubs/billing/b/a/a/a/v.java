// Stand-in for Play Billing (not the real library): the call that asks the store for a buy
// intent: a Bundle with RESPONSE_CODE and, for a product of the table, BUY_INTENT, the
// pending intent of the purchase screen (ProxyBillingActivity).
package b.a.a.a;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

import com.android.billingclient.api.BillingClientImpl;
import com.android.billingclient.api.ProxyBillingActivity;
import com.android.billingclient.api.SkuDetails;

import java.util.concurrent.Callable;

public final class v implements Callable<Bundle> {
    private final BillingClientImpl client;
    private final SkuDetails details;
    private final String type;

    public v(BillingClientImpl client, SkuDetails details, String type) {
        this.client = client;
        this.details = details;
        this.type = type;
    }

    @Override
    public Bundle call() throws Exception {
        Bundle bundle = new Bundle();
        if (BillingClientImpl.product(details.a(), type) == null) {
            bundle.putInt("RESPONSE_CODE", 4);
            bundle.putString("DEBUG_MESSAGE", "Item unavailable: " + details.a());
            return bundle;
        }
        BillingClientImpl.buying = client;
        Intent screen = new Intent(client.e, ProxyBillingActivity.class);
        bundle.putInt("RESPONSE_CODE", 0);
        bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(client.e, 0, screen, PendingIntent.FLAG_IMMUTABLE));
        return bundle;
    }
}
