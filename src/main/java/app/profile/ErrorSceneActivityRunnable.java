/*
 * Runnable that, when run, switches the upgrade activity passed to it to the error scene; it holds
 * only that activity reference.
 */
package app.profile;

import io.galnedex.R;
import io.galnedex.UpgradeActivity;

public final class ErrorSceneActivityRunnable implements Runnable {
    public final UpgradeActivity activity;

    @Override
    public final void run() {
        this.activity.showScene(R.id.scene_error);
    }

    public ErrorSceneActivityRunnable(UpgradeActivity upgradeActivity) {
        this.activity = upgradeActivity;
    }
}
