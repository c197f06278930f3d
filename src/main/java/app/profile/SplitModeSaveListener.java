/*
 * On OK of the split-tunnelling dialog, it maps the mode index recorded by
 * `SplitModeSelectListener` to a `ProfileFilter`. It then stores the profile and refreshes the
 * screen.
 */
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
        // 1 gives `INCLUSIVE` and 2 gives `EXCLUSIVE`. 0 or any other value keeps `ALL`, matching
        // the dialog's item order of all, inclusive, exclusive.
        Profile.ProfileFilter mode = Profile.ProfileFilter.ALL;
        if (selected != 0) {
            if (selected != 1) {
                if (selected == 2) {
                    mode = Profile.ProfileFilter.EXCLUSIVE;
                }
            } else {
                mode = Profile.ProfileFilter.INCLUSIVE;
            }
        }
        profile.filter = mode;
        activity.profileRepository.putProfile(activity.profileId, activity.profile);
        activity.bindValues();
    }
}
