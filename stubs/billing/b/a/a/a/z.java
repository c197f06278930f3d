// Stand-in for Play Billing (not the real library): run when the SKU details call times out.
package b.a.a.a;

import com.android.billingclient.api.SkuDetailsResponseListener;

public final class z implements Runnable {
    private final SkuDetailsResponseListener listener;

    public z(SkuDetailsResponseListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.onSkuDetailsResponse(p.m, null);
    }
}
