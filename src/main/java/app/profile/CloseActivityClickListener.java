/*
 * Click listener that closes the upgrade activity it was given, by calling finish on it, whenever
 * its view is clicked.
 */
package app.profile;

import android.view.View;

import io.galnedex.UpgradeActivity;

public final class CloseActivityClickListener implements View.OnClickListener {
    public final UpgradeActivity activity;

    @Override
    public final void onClick(View view) {
        this.activity.finish();
    }

    public CloseActivityClickListener(UpgradeActivity upgradeActivity) {
        this.activity = upgradeActivity;
    }
}
