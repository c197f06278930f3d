/*
 * Tests Profile.applyTo on a VpnService.Builder whose Robolectric shadow records the allowed and
 * disallowed apps and the DNS servers. One package is installed, and each filter test lists it
 * together with one missing package before reading what the builder received.
 */
package app.profile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.net.VpnService;

import io.galnedex.GalneDexService;
import io.galnedex.host.ShadowVpnServiceBuilder;

import java.util.Arrays;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * Builds a default profile with the given filter and apps, applies it to a builder from a
     * set-up GalneDexService and returns the builder's shadow.
     */
    static ShadowVpnServiceBuilder applyTo(Profile.ProfileFilter filter, String... apps) {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.installed";
        // Only this package counts as installed; com.example.missing never does.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
        Profile profile = Profile.createDefault(1);
        profile.filter = filter;
        profile.apps.addAll(Arrays.asList(apps));
        VpnService.Builder builder = Robolectric.setupService(GalneDexService.class).new Builder();
        profile.applyTo(builder);
        return Shadow.extract(builder);
    }

    @Test
    public void inclusiveFilterAllowsOnlyInstalledApps() {
        ShadowVpnServiceBuilder builder = applyTo(Profile.ProfileFilter.INCLUSIVE, "com.example.installed", "com.example.missing");

        // The missing package is skipped, and the app itself is not disallowed here.
        assertEquals(Arrays.asList("com.example.installed"), builder.allowedApplications);
        assertEquals(Collections.emptyList(), builder.disallowedApplications);
    }

    @Test
    public void inclusiveFilterWithoutInstalledAppsExcludesOnlyItself() {
        ShadowVpnServiceBuilder builder = applyTo(Profile.ProfileFilter.INCLUSIVE, "com.example.missing");

        assertEquals(Collections.emptyList(), builder.allowedApplications);
        // With no installed app left to allow, the app's own package is disallowed instead.
        assertEquals(Arrays.asList("io.galnedex"), builder.disallowedApplications);
    }

    @Test
    public void exclusiveFilterDisallowsInstalledAppsAndItself() {
        ShadowVpnServiceBuilder builder = applyTo(Profile.ProfileFilter.EXCLUSIVE, "com.example.installed", "com.example.missing");

        assertEquals(Collections.emptyList(), builder.allowedApplications);
        // Installed apps come first and the app's own package is added last.
        assertEquals(Arrays.asList("com.example.installed", "io.galnedex"), builder.disallowedApplications);
    }

    @Test
    public void storedProfileWithoutDnsOrAppListApplies() throws Exception {
        // JSON that lacks the dnsServers and apps keys.
        Profile profile = Profile.fromJson(new JSONObject("{\"label\":\"Old\",\"region\":\"DE\",\"filter\":\"EXCLUSIVE\"}"));
        VpnService.Builder builder = Robolectric.setupService(GalneDexService.class).new Builder();

        profile.applyTo(builder);

        ShadowVpnServiceBuilder shadow = Shadow.extract(builder);
        // Missing keys give no DNS servers rather than the defaults, and the exclusive filter
        // still disallows the app itself.
        assertEquals(Collections.emptyList(), shadow.dnsServers);
        assertEquals(Arrays.asList("io.galnedex"), shadow.disallowedApplications);
    }
}
