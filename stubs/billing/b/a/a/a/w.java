// Stand-in for Play Billing (not the real library): the call that asks the store for SKU
// details; it answers from the product table, on the main thread.
package b.a.a.a;

import com.android.billingclient.api.BillingClientImpl;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class w implements Callable<Void> {
    private final BillingClientImpl client;
    private final String type;
    private final List<q> skus;
    private final SkuDetailsResponseListener listener;

    public w(BillingClientImpl client, String type, List<q> skus, SkuDetailsResponseListener listener) {
        this.client = client;
        this.type = type;
        this.skus = skus;
        this.listener = listener;
    }

    @Override
    public Void call() throws Exception {
        List<SkuDetails> list = new ArrayList<>();
        for (q sku : skus) {
            String product = BillingClientImpl.product(sku.a, type);
            if (product != null) {
                list.add(new SkuDetails(product));
            }
        }
        client.c.post(() -> listener.onSkuDetailsResponse(p.k, list));
        return null;
    }
}
