/*
 * Copies the dialog text into the profile's label as typed, with no trimming or checks. It then
 * stores the profile under its id through `putProfile` and calls `bindValues()` so the screen
 * shows the new label.
 */
package app.profile;

import android.content.DialogInterface;

import com.google.android.material.textfield.TextInputLayout;

import io.galnedex.ProfileActivity;

public final class LabelSaveListener implements DialogInterface.OnClickListener {

    public final ProfileActivity activity;
    public final TextInputLayout layout;

    public LabelSaveListener(ProfileActivity activity, TextInputLayout layout) {
        this.activity = activity;
        this.layout = layout;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.profile.label = layout.getEditText().getText().toString();
        activity.profileRepository.putProfile(activity.profileId, activity.profile);
        activity.bindValues();
    }
}
