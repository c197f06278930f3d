/*
 * Keeps profiles keyed by integer id in the app's private "<package>_preferences" file, all under
 * one "profiles" key: a JSON object mapping each id string to Profile.toJson output. getProfiles
 * loads that map once and then returns the same mutable map, which putProfile changes and
 * saveProfiles writes back whole. The int "active_profile" selects the current profile.
 */
package app.profile;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileStore {
    /**
     * Built by getInstance from the first context it receives; contexts passed on later calls are
     * not used.
     */
    public static ProfileStore instance = null;

    public SharedPreferences preferences;
    public Map<Integer, Profile> profiles;

    public static ProfileStore getInstance(Context context) {
        if (ProfileStore.instance == null) {
            ProfileStore.instance = new ProfileStore(context);
        }
        return ProfileStore.instance;
    }

    public ProfileStore(Context context) {
        this.preferences = context.getSharedPreferences(
                context.getPackageName() + "_preferences",
                Context.MODE_PRIVATE);
    }

    /**
     * Needs the map already loaded by getProfiles, since profiles is null until then. apply()
     * commits the new string in the background.
     */
    public final void saveProfiles() {
        JSONObject profilesObject = new JSONObject();
        for(Integer id : this.profiles.keySet()) {
            try {
                profilesObject.put(id.toString(), profiles.get(id).toJson());
            } catch (JSONException ignored) {
            }
        }
        this.preferences.edit()
                .putString("profiles", profilesObject.toString())
                .apply();
    }

    /**
     * With active_profile stored as 5 but only ids 1 and 2 present, the first key in HashMap
     * iteration order is returned, not necessarily the smallest. A missing preference reads as -1;
     * no profiles at all gives null.
     */
    public Integer getActiveProfileId() {
        Map<Integer, Profile> profiles = this.getProfiles();
        Integer profileId = this.preferences.getInt("active_profile", -1);
        if (profiles.containsKey(profileId)) {
            return profileId;
        } else if (profiles.size() > 0) {
            return profiles.keySet().iterator().next();
        } else {
            return null;
        }
    }

    public Profile getProfile(Integer id) {
        return this.getProfiles().get(id);
    }

    public Map<Integer, Profile> getProfiles() {
        if (this.profiles != null) {
            // return cached instance
            return this.profiles;
        }

        // The map is cached before parsing, so after a JSON failure the entries read so far stay
        // cached and later calls do not reread the preferences. Keys that are not integers are
        // skipped.
        this.profiles = new HashMap<>();
        try {
            JSONObject root = new JSONObject(
                    this.preferences.getString("profiles", "{}")
            );
            JSONArray profileIds = root.names();
            if (profileIds != null) {
                for (int i = 0; i < profileIds.length(); ++i) {
                    String key = profileIds.getString(i);
                    JSONObject profileObject = root.getJSONObject(key);
                    try {
                        this.profiles.put(Integer.parseInt(key), Profile.fromJson(profileObject));
                    } catch (NumberFormatException ignored) {}
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this.profiles;
    }

    public void putProfile(Integer profileId, Profile profile) {
        this.getProfiles().put(profileId, profile); // make sure member is initialized
        // Every put rewrites the whole "profiles" string, not just this entry.
        this.saveProfiles();
    }
}
