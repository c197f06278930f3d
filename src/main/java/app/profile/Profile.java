/*
 * Holds one VPN profile (label, region, app filter, app packages, MTU, DNS servers) and converts
 * it to and from the JSON that ProfileStore saves. fromJson sets each field on its own, with
 * defaults for missing or bad entries, and toJson writes the same keys back. applyTo copies the
 * DNS servers and app filter onto a VpnService.Builder before the tunnel is established.
 */
package app.profile;

import android.content.pm.PackageManager;
import android.net.VpnService;

import io.galnedex.R;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Profile {

    public enum Region {
        OFFLINE,
        DE,
        FI,
        US,
        JP,
        CA,
        GB;

        /**
         * Each of the seven constants has its own case; the default branch only matters for a
         * constant added without one.
         */
        public int getRegionLabelRes() {
            switch(this) {
                case OFFLINE:
                    return R.string.region_offline;
                case DE:
                    return R.string.region_de;
                case US:
                    return R.string.region_us;
                case JP:
                    return R.string.region_jp;
                case CA:
                    return R.string.region_ca;
                case GB:
                    return R.string.region_gb;
                case FI:
                    return R.string.region_fi;
                default:
                    return R.string.region_offline; // NOTE: should not really happen
            }
        }

        /**
         * OFFLINE gives null, DE a random one of two hosts, and every other region a fixed host,
         * all on port 8080 unless the system property overrides them.
         */
        public SocketAddress getAddress() {
            // The system property galnedex.server (host:port) points every region at one server.
            String server = System.getProperty("galnedex.server");
            if (server != null && this != OFFLINE) {
                // The property must hold a host and a numeric port separated by one colon:
                // name:9000 gives host name and port 9000, while a value without a colon throws
                // ArrayIndexOutOfBoundsException.
                return new InetSocketAddress(server.split(":")[0], Integer.parseInt(server.split(":")[1]));
            }
            if (this == DE) {
                String[] addresses = new String[]
                        {
                                "203.0.113.1",
                                "203.0.113.2",
                        };
                // Math.random() lies in [0, 1), so multiplied by 2 and truncated the index is 0 or
                // 1; each call may pick a different host.
                int idx = (int) (Math.random() * addresses.length);
                return new InetSocketAddress(addresses[idx], 8080);
            } else {
                switch (this) {
                    case DE:
                        return new InetSocketAddress("203.0.113.1", 8080);
                    case FI:
                        return new InetSocketAddress("203.0.113.3", 8080);
                    case US:
                        return new InetSocketAddress("203.0.113.4", 8080);
                    case JP:
                        return new InetSocketAddress("203.0.113.5", 8080);
                    case CA:
                        return new InetSocketAddress("203.0.113.6", 8080);
                    case GB:
                        return new InetSocketAddress("203.0.113.7", 8080);
                    default:
                        return null;
                }
            }
        }
    }

    /**
     * As applyTo uses it, ALL sets no per-app rule, INCLUSIVE tunnels only the listed apps, and
     * EXCLUSIVE tunnels all but the listed apps.
     */
    public enum ProfileFilter {
        ALL, INCLUSIVE, EXCLUSIVE
    }

    public String label;
    public Region region;
    public ProfileFilter filter;
    public Set<String> apps;
    public int mtu;
    public Set<String> dnsServers;

    /**
     * The id only feeds the label (id 3 gives "Profile 3") and must not be null.
     */
    public static Profile createDefault(Integer id) {
        Profile profile = new Profile();
        profile.label = "Profile " + id.toString();
        profile.region = Region.DE;
        profile.filter = ProfileFilter.ALL;
        profile.apps = new HashSet<>();
        profile.mtu = 1400;
        profile.dnsServers = new HashSet<>(Arrays.asList("8.8.8.8", "8.8.4.4"));
        return profile;
    }

    /**
     * Each field is read on its own, so one bad field does not drop the others. A missing label
     * stays null, and missing apps or dns become empty sets.
     */
    public static Profile fromJson(JSONObject profileObject) {
        Profile profile = new Profile();
        try {
            profile.label = profileObject.getString("label");
        } catch (JSONException e) {
        }

        try {
            profile.region = Region.valueOf(profileObject.getString("region"));
        } catch (Exception e) {
            // Map "FINLAND" to FI, anything else to DE.
            try {
                if (profileObject.getString("region").equals("FINLAND")) {
                    profile.region = Region.FI;
                } else {
                    profile.region = Region.DE;
                }
            } catch (Exception e2) {
                profile.region = Region.DE;
            }
        }

        try {
            profile.filter = ProfileFilter
                    .valueOf(profileObject.getString("filter"));
        } catch (JSONException e) {
            profile.filter = ProfileFilter.ALL;
        }

        try {
            JSONArray apps = profileObject.getJSONArray("apps");
            profile.apps = new HashSet<>();
            // If any element cannot be read as a string, the catch below replaces the partly
            // filled set with an empty one.
            for(int i = 0; i < apps.length(); ++i) {
                profile.apps.add(apps.getString(i));
            }
        } catch (JSONException e) {
            profile.apps = new HashSet<>();
        }

        try {
            profile.mtu = profileObject.getInt("mtu");
        } catch (JSONException e) {
            profile.mtu = 1400;
        }

        try {
            JSONArray dnsServers = profileObject.getJSONArray("dns");
            profile.dnsServers = new HashSet<>();
            for(int i = 0; i < dnsServers.length(); ++i) {
                profile.dnsServers.add(dnsServers.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            profile.dnsServers = new HashSet<>();
        }


        return profile;
    }

    /**
     * region and filter must be non-null, as name() is called on them. A null label writes no key,
     * because org.json's put removes a key given null, so fromJson reads it back as null.
     */
    public JSONObject toJson() {
        JSONObject profile = new JSONObject();
        try {
            profile.put("label", this.label);
            profile.put("region", this.region.name());
            profile.put("filter", this.filter.name());
            profile.put("apps", new JSONArray(this.apps));
            profile.put("mtu", this.mtu);
            profile.put("dns", new JSONArray(this.dnsServers));
        } catch (JSONException ignored) {}
        return profile;
    }

    public void applyTo(VpnService.Builder builder) {
        // An address that addDnsServer rejects is skipped, and the remaining servers are still
        // added.
        for(String dns : this.dnsServers) {
            try {
                builder.addDnsServer(dns);
            } catch (Exception ignored) {
            }
        }

        // VpnService.Builder refuses allowed and disallowed apps together, so this package is
        // excluded only when no allowed app was added. With INCLUSIVE and none of the listed
        // packages installed, nothing is allowed, so every app except io.galnedex goes through the
        // VPN.
        boolean disallowSelf = true;

        if (this.filter == ProfileFilter.INCLUSIVE) {
            for(String pkg: this.apps) {
                try {
                    builder.addAllowedApplication(pkg);
                    disallowSelf = false;
                } catch (PackageManager.NameNotFoundException ignored) { }
            }
        } else if (this.filter == ProfileFilter.EXCLUSIVE) {
            for(String pkg: this.apps) {
                try {
                    builder.addDisallowedApplication(pkg);
                } catch (PackageManager.NameNotFoundException ignored) { }
            }
        }

        if (disallowSelf) {
            try {
                builder.addDisallowedApplication("io.galnedex");
            } catch (Exception ignored) {
            }
        }
    }
}
