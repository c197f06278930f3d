/*
 * Tests ProfileStore against real preferences under Robolectric. One test saves a profile and
 * reads it back through a second store. The other writes legacy profile JSON and an active id
 * straight into preferences, then checks how the store fills gaps, maps old values and picks the
 * active profile.
 */
package app.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProfileStoreTest {
    final Context context = RuntimeEnvironment.getApplication();
    /**
     * The file the store reads, so raw JSON written here is what a new ProfileStore loads.
     */
    final SharedPreferences preferences = context.getSharedPreferences("io.galnedex_preferences", Context.MODE_PRIVATE);

    @Test
    public void profilesRoundTripThroughTheirStoredJson() {
        Profile profile = Profile.createDefault(4);
        profile.region = Profile.Region.CA;
        profile.filter = Profile.ProfileFilter.EXCLUSIVE;
        profile.apps.add("com.example.mail");
        profile.mtu = 1280;
        // Read back through a separate store instance.
        new ProfileStore(context).putProfile(4, profile);

        Profile read = new ProfileStore(context).getProfile(4);
        assertEquals("Profile 4", read.label);
        assertEquals(Profile.Region.CA, read.region);
        assertEquals(Profile.ProfileFilter.EXCLUSIVE, read.filter);
        assertEquals(profile.apps, read.apps);
        assertEquals(1280, read.mtu);
        // Never set above, so these values come from createDefault.
        assertEquals(new HashSet<>(Arrays.asList("8.8.8.8", "8.8.4.4")), read.dnsServers);
    }

    @Test
    public void legacyAndMissingFieldsAndTheActiveProfile() {
        // Key x is not a number and is dropped, leaving two profiles; FINLAND maps to FI, the
        // unknown MARS falls back to DE, and missing fields take the defaults asserted below.
        preferences.edit()
                .putString("profiles", "{\"2\":{\"label\":\"Old\",\"region\":\"FINLAND\"},\"7\":{\"region\":\"MARS\"},\"x\":{}}")
                .putInt("active_profile", 7)
                .apply();
        ProfileStore store = new ProfileStore(context);
        assertEquals(2, store.getProfiles().size());
        Profile old = store.getProfile(2);
        assertEquals(Profile.Region.FI, old.region);
        assertEquals(Profile.ProfileFilter.ALL, old.filter);
        assertEquals(1400, old.mtu);
        assertEquals(new HashSet<>(), old.apps);
        assertEquals(new HashSet<>(), old.dnsServers);
        assertEquals(Profile.Region.DE, store.getProfile(7).region);
        assertEquals(Integer.valueOf(7), store.getActiveProfileId());

        // An active id with no stored profile is replaced by one that exists, and with no profiles
        // at all the active id is null.
        preferences.edit().putInt("active_profile", 9).apply();
        ProfileStore missingActive = new ProfileStore(context);
        assertTrue(missingActive.getProfiles().containsKey(missingActive.getActiveProfileId()));
        preferences.edit().remove("profiles").apply();
        assertNull(new ProfileStore(context).getActiveProfileId());
    }
}
