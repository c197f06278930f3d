/*
 * Runs from the OK button of the delete confirmation dialog. It removes the current profile id
 * from the store's map, saves the store, then closes the profile screen.
 */
package app.profile;

import android.content.DialogInterface;

import io.galnedex.ProfileActivity;

public final class DeleteProfileListener implements DialogInterface.OnClickListener {

    public final ProfileActivity activity;

    public DeleteProfileListener(ProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ProfileStore store = activity.profileRepository;
        Integer profileId = activity.profileId;
        store.getProfiles().remove(profileId);
        // Saving comes after the removal, so the saved map no longer holds this id when the screen
        // finishes.
        store.saveProfiles();
        activity.finish();
    }
}
