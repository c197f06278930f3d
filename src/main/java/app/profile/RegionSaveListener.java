/*
 * On OK of the region picker, it turns the index left in the shared selection array into a
 * `Profile.Region`. It then stores the profile and refreshes the screen.
 */
package app.profile;

import android.content.DialogInterface;

import io.galnedex.ProfileActivity;

public final class RegionSaveListener implements DialogInterface.OnClickListener {

    public final ProfileActivity activity;
    public final int[] selection;

    public RegionSaveListener(ProfileActivity activity, int[] selection) {
        this.activity = activity;
        this.selection = selection;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Profile profile = activity.profile;
        // `OFFLINE` is the fallback for index 0, for -1 and for any unmatched value. Confirming
        // with nothing checked therefore sets the profile offline.
        Profile.Region region = Profile.Region.OFFLINE;
        // Indices follow the picker's item list, so tapping "Finland" (index 2) and pressing OK
        // stores `FI`.
        switch (selection[0]) {
            case 1:
                region = Profile.Region.DE;
                break;
            case 2:
                region = Profile.Region.FI;
                break;
            case 3:
                region = Profile.Region.US;
                break;
            case 4:
                region = Profile.Region.JP;
                break;
            case 5:
                region = Profile.Region.CA;
                break;
            case 6:
                region = Profile.Region.GB;
                break;
            default:
                break;
        }
        profile.region = region;
        activity.profileRepository.putProfile(activity.profileId, profile);
        activity.bindValues();
    }
}
