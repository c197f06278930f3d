/*
 * Shows a single-choice region picker with the profile's current region checked. A one-element int
 * array is shared between two listeners: `SingleChoiceListener` records each tap in it, and
 * `RegionSaveListener` maps the final index back to a region on OK. The array is needed because
 * both listeners must see the same mutable value.
 */
package app.profile;

import android.view.View;

import io.galnedex.ProfileActivity;

public final class RegionClickListener implements View.OnClickListener {

    public final ProfileActivity activity;

    public RegionClickListener(ProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
        builder.setTitle("Select region");
        int[] selection = {0};
        int index;
        // Ordinals 0 to 6 map to the same list index. Any other ordinal gives -1, which leaves no
        // item checked.
        switch (activity.profile.region.ordinal()) {
            case 0:
                index = 0;
                break;
            case 1:
                index = 1;
                break;
            case 2:
                index = 2;
                break;
            case 3:
                index = 3;
                break;
            case 4:
                index = 4;
                break;
            case 5:
                index = 5;
                break;
            case 6:
                index = 6;
                break;
            default:
                index = -1;
                break;
        }
        selection[0] = index;
        // This order must match both the enum ordinals and the indices `RegionSaveListener`
        // switches on; for example, index 3 is "United States" and `US`.
        String[] items = {"Offline", "Germany", "Finland", "United States", "Japan", "Canada", "United Kingdom"};
        int checked = selection[0];
        SingleChoiceListener selectListener = new SingleChoiceListener(activity, selection);
        // Single-choice list of regions
        builder.setSingleChoiceItems(items, checked, selectListener);
        builder.setPositiveButton(android.R.string.ok, new RegionSaveListener(activity, selection));
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.show();
    }
}
