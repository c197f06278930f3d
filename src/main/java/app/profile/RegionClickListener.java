package app.profile;

import android.view.View;

import androidx.appcompat.app.AlertController;

import io.galnedex.ProfileActivity;

public final class RegionClickListener implements View.OnClickListener {

    public final ProfileActivity activity;

    public RegionClickListener(ProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        a.b.c.d.a_2 builder = new a.b.c.d.a_2(activity);
        builder.a_4.d = "Select region";
        int[] selection = {0};
        int index;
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
        String[] items = {"Offline", "Germany", "Finland", "United States", "Japan", "Canada", "United Kingdom"};
        int checked = selection[0];
        RegionSelectListener selectListener = new RegionSelectListener(activity, selection);
        // Single-choice list of regions
        AlertController.b_2 params = builder.a_4;
        params.l = items;
        params.n = selectListener;
        params.q = checked;
        params.p = true;
        builder.c(android.R.string.ok, new RegionSaveListener(activity, selection));
        builder.b(android.R.string.cancel, null);
        builder.e();
    }
}
