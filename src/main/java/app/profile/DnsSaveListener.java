/*
 * On OK of the DNS dialog, it replaces the profile's server set with the parsed text. It then
 * stores the profile under its id and refreshes the screen through `bindValues()`.
 */
package app.profile;

import android.content.DialogInterface;

import com.google.android.material.textfield.TextInputLayout;

import io.galnedex.ProfileActivity;

import java.util.HashSet;

public final class DnsSaveListener implements DialogInterface.OnClickListener {

    public final ProfileActivity activity;
    public final TextInputLayout layout;

    public DnsSaveListener(ProfileActivity activity, TextInputLayout layout) {
        this.activity = activity;
        this.layout = layout;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Profile profile = activity.profile;
        String text = layout.getEditText().getText().toString();
        // Comma-separated list of DNS servers
        String[] entries = text.split(",");
        // A fresh `HashSet` replaces the old servers entirely. Each entry is trimmed before
        // adding, so duplicates collapse: "a, a" stores a single server.
        profile.dnsServers = new HashSet<>();
        for (String entry : entries) {
            profile.dnsServers.add(entry.trim());
        }
        activity.profileRepository.putProfile(activity.profileId, activity.profile);
        activity.bindValues();
    }
}
