// Stand-in for Play Billing (not the real library): receives the owned purchases.
package b.a.a.a;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.List;

public interface h {
    void a(BillingResult result, List<Purchase> list);
}
