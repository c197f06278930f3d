/*
 * Parses the MTU typed into the dialog, clamps it to the range 576 to 1500, stores the profile and
 * refreshes the screen. Toasts tell the user when input was rejected or clamped.
 */
package app.profile;

import android.content.DialogInterface;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputLayout;

import io.galnedex.ProfileActivity;

public final class MtuSaveListener implements DialogInterface.OnClickListener {

    public final ProfileActivity activity;
    public final TextInputLayout layout;

    public MtuSaveListener(ProfileActivity activity, TextInputLayout layout) {
        this.activity = activity;
        this.layout = layout;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        try {
            // `parseInt` throws before the assignment, so on bad input such as an empty field the
            // profile's mtu keeps its old value and nothing is stored.
            activity.profile.mtu = Integer.parseInt(layout.getEditText().getText().toString());
        } catch (Exception e) {
            Toast.makeText(activity, "Invalid mtu", Toast.LENGTH_SHORT).show();
            return;
        }
        Profile profile = activity.profile;
        int mtu = profile.mtu;
        // For example, 9000 becomes 1500 and 100 becomes 576. A value in range such as 1400 passes
        // unchanged with no toast.
        if (mtu > 1500) {
            profile.mtu = 1500;
            Toast.makeText(activity, "Capped mtu to 1500", Toast.LENGTH_SHORT).show();
        } else if (mtu < 576) {
            profile.mtu = 576;
            Toast.makeText(activity, "Capped mtu to 576", Toast.LENGTH_SHORT).show();
        }
        activity.profileRepository.putProfile(activity.profileId, activity.profile);
        activity.bindValues();
    }
}
