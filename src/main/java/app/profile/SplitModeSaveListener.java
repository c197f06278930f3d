package app.profile;

import android.content.DialogInterface;

import io.galnedex.ProfileActivity;

import java.util.concurrent.atomic.AtomicInteger;

public final class SplitModeSaveListener implements DialogInterface.OnClickListener {

    public final ProfileActivity activity;
    public final AtomicInteger selectedMode;

    public SplitModeSaveListener(ProfileActivity activity, AtomicInteger selectedMode) {
        this.activity = activity;
        this.selectedMode = selectedMode;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Profile profile = activity.profile;
        int selected = selectedMode.get();
        Profile.SplitMode mode = Profile.SplitMode.ALL;
        if (selected != 0) {
            if (selected != 1) {
                if (selected == 2) {
                    mode = Profile.SplitMode.EXCLUSIVE;
                }
            } else {
                mode = Profile.SplitMode.INCLUSIVE;
            }
        }
        profile.splitMode = mode;
        activity.store.update(activity.profileId, activity.profile);
        activity.refresh();
    }
}
