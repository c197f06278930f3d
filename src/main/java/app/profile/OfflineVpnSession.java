package app.profile;

import android.app.Notification;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import io.galnedex.GalneDexService;

import java.io.IOException;

public class OfflineVpnSession implements VpnSession {
    public final Profile profile;
    public final GalneDexService service;
    public ParcelFileDescriptor tunInterface;

    public OfflineVpnSession(
            GalneDexService service,
            Profile profile
    ) {
        this.profile = profile;
        this.service = service;
    }

    @Override
    public Notification getNotification() {
        return this.service.buildNotification(this.profile.label, "Connected to Offline");
    }

    @Override
    public void close() {
        if (this.tunInterface != null) {
            try {
                this.tunInterface.close();
            } catch (IOException ignored) {
            }
            this.tunInterface = null;
        }
    }

    @Override
    public void establish() {
        // Initialize the tun interface
        VpnService.Builder builder = service.new Builder()
                .addAddress("10.0.0.1", 32)
                .addRoute("0.0.0.0", 0);
        profile.applyTo(builder);
        // The old interface is released only after the new builder is fully configured, so at most
        // one descriptor is held at a time.
        this.close();
        // VpnService.Builder.establish returns null if the app is not prepared for VPN use, so
        // tunInterface can still be null afterwards.
        tunInterface = builder.establish();
    }
}
