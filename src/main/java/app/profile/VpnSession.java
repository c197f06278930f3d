package app.profile;

import android.app.Notification;

/**
 * One VPN connection: establish, show a notification, close.
 */
public interface VpnSession {
    // Provide a notification describing the session
    public Notification getNotification();

    // Close the VPN session
    public void close();

    // Establish the VPN session
    public void establish();
}
