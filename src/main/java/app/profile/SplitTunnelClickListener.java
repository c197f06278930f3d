/*
 * Shows a single-choice dialog of split-tunnelling modes with the profile's current filter
 * checked. An `AtomicInteger` created here serves as a mutable holder shared by two listeners.
 * `SplitModeSelectListener` updates it on each tap, and `SplitModeSaveListener` applies it on OK.
 */
package app.profile;

import android.view.View;

import io.galnedex.ProfileActivity;
import io.galnedex.R;

import java.util.concurrent.atomic.AtomicInteger;

public final class SplitTunnelClickListener implements View.OnClickListener {

    public final ProfileActivity activity;

    public SplitTunnelClickListener(ProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
        builder.setTitle("Split tunneling");
        int ordinal = activity.profile.filter.ordinal();
        // Ordinals 1 and 2 keep their value and anything else becomes 0. The checked index is
        // therefore always one of the three items.
        AtomicInteger selectedMode = new AtomicInteger(ordinal == 1 ? 1 : ordinal == 2 ? 2 : 0);
        String[] items = {activity.getString(R.string.filter_all), activity.getString(R.string.filter_inclusive),
                activity.getString(R.string.filter_exclusive)};
        int checked = selectedMode.get();
        SplitModeSelectListener selectListener = new SplitModeSelectListener(selectedMode);
        // Single-choice list of split modes
        builder.setSingleChoiceItems(items, checked, selectListener);
        builder.setPositiveButton(android.R.string.ok, new SplitModeSaveListener(activity, selectedMode));
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.show();
    }
}
