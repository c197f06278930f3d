/*
 * Runnable that shows the error scene of the billing handler's activity; it reads the activity
 * from the handler only when run, not at construction.
 */
package app.profile;

import io.galnedex.R;
import io.galnedex.UpgradeActivity;

public final class ErrorSceneRunnable implements Runnable {
    public final UpgradeActivity.BillingHandler holder;

    @Override
    public final void run() {
        UpgradeActivity.BillingHandler billingHandler = this.holder;
        UpgradeActivity upgradeActivity = billingHandler.activity;
        upgradeActivity.showScene(R.id.scene_error);
    }

    public ErrorSceneRunnable(UpgradeActivity.BillingHandler billingHandler) {
        this.holder = billingHandler;
    }
}
