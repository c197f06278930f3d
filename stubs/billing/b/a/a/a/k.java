// Stand-in for Play Billing (not the real library): the call that asks the store for the
// owned purchases of one type; it answers on the main thread.
package b.a.a.a;

import com.android.billingclient.api.BillingClientImpl;
import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class k implements Callable<Void> {
    private final BillingClientImpl client;
    private final String type;
    private final h listener;

    public k(BillingClientImpl client, String type, h listener) {
        this.client = client;
        this.type = type;
        this.listener = listener;
    }

    @Override
    public Void call() throws Exception {
        List<Purchase> list = new ArrayList<>();
        for (Purchase purchase : BillingClientImpl.owned) {
            if (BillingClientImpl.product(purchase.c.optString("productId"), type) != null) {
                list.add(purchase);
            }
        }
        client.c.post(() -> listener.a(p.k, list));
        return null;
    }
}
