/*
 * Runnable that writes a trial-and-price text into the upgrade screen's price label and then
 * switches the billing handler's activity to the upgrade scene; all view work happens only when
 * run.
 */
package app.profile;

import android.widget.TextView;

import com.android.billingclient.api.SkuDetails;

import io.galnedex.R;
import io.galnedex.UpgradeActivity;

import java.util.List;

public final class PriceRunnable implements Runnable {
    public final UpgradeActivity.BillingHandler holder;
    public final List skus;

    @Override
    public final void run() {
        UpgradeActivity.BillingHandler billingHandler = this.holder;
        List list = this.skus;
        TextView textView = (TextView) billingHandler.activity.findViewById(R.id.textViewPrice);
        StringBuilder text = new StringBuilder("3 days free, then ");
        // The label reads "3 days free, then X/month", where X is the first SKU's price string, so
        // the list must hold at least one entry.
        text.append(((SkuDetails) list.get(0)).b.optString("price"));
        text.append("/month");
        textView.setText(text.toString());
        UpgradeActivity upgradeActivity = billingHandler.activity;
        upgradeActivity.showScene(R.id.scene_upgrade);
    }

    public PriceRunnable(UpgradeActivity.BillingHandler billingHandler, List list) {
        this.holder = billingHandler;
        this.skus = list;
    }
}
