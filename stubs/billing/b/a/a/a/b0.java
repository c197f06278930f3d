// Stand-in for Play Billing (not the real library): the call that asks the store for a buy
// intent with extra parameters. The stand-in's store reads none of them and answers as v.
package b.a.a.a;

import android.os.Bundle;

import com.android.billingclient.api.BillingClientImpl;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.SkuDetails;

import java.util.concurrent.Callable;

public final class b0 implements Callable<Bundle> {
    private final v call;

    public b0(BillingClientImpl client, int apiVersion, SkuDetails details, String type, BillingFlowParams params, Bundle extraParams) {
        this.call = new v(client, details, type);
    }

    @Override
    public Bundle call() throws Exception {
        return call.call();
    }
}
