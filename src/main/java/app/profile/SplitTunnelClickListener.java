package app.profile;

import android.view.View;

import androidx.appcompat.app.AlertController;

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
        a.b.c.d.a_2 builder = new a.b.c.d.a_2(activity);
        builder.a_4.d = "Split tunneling";
        int ordinal = activity.profile.splitMode.ordinal();
        AtomicInteger selectedMode = new AtomicInteger(ordinal == 1 ? 1 : ordinal == 2 ? 2 : 0);
        String[] items = {activity.getString(R.string.filter_all), activity.getString(R.string.filter_inclusive),
                activity.getString(R.string.filter_exclusive)};
        int checked = selectedMode.get();
        SplitModeSelectListener selectListener = new SplitModeSelectListener(selectedMode);
        // Single-choice list of split modes
        AlertController.b_2 params = builder.a_4;
        params.l = items;
        params.n = selectListener;
        params.q = checked;
        params.p = true;
        builder.c(android.R.string.ok, new SplitModeSaveListener(activity, selectedMode));
        builder.b(android.R.string.cancel, null);
        builder.e();
    }
}
