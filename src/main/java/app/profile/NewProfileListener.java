/*
 * Runs on OK of the new-profile dialog on the main screen. It creates a default profile under the
 * id chosen by the caller and labels it with the typed text. It then saves the store and opens
 * `ProfileActivity` for that id.
 */
package app.profile;

import android.content.DialogInterface;
import android.content.Intent;

import com.google.android.material.textfield.TextInputLayout;

import io.galnedex.MainActivity;
import io.galnedex.ProfileActivity;

public final class NewProfileListener implements DialogInterface.OnClickListener {

    public final MainActivity activity;
    public final Integer profileId;
    public final TextInputLayout layout;
    public final ProfileStore store;

    public NewProfileListener(MainActivity activity, Integer profileId, TextInputLayout layout, ProfileStore store) {
        this.activity = activity;
        this.profileId = profileId;
        this.layout = layout;
        this.store = store;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Profile profile = Profile.createDefault(profileId);
        profile.label = layout.getEditText().getText().toString();
        // `put` replaces any profile already stored under the same id.
        store.getProfiles().put(profileId, profile);
        // Saving happens before the intent is sent, so the stored state already holds the new
        // profile when the editor starts.
        store.saveProfiles();
        Intent intent = new Intent(activity, ProfileActivity.class);
        intent.putExtra("id", profileId);
        activity.startActivity(intent);
    }
}
