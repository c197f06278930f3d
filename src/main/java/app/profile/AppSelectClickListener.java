/*
 * Opens the app selection screen for the profile being edited, passing the profile id under the
 * extra key "id". `intValue()` unboxes `profileId`, so it must be non-null when the view is
 * clicked.
 */
package app.profile;

import android.content.Intent;
import android.view.View;

import io.galnedex.AppSelectActivity;
import io.galnedex.ProfileActivity;

public final class AppSelectClickListener implements View.OnClickListener {

    public final ProfileActivity activity;

    public AppSelectClickListener(ProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(activity, AppSelectActivity.class);
        intent.putExtra("id", activity.profileId.intValue());
        activity.startActivity(intent);
    }
}
