/*
 * Copies GalneDexService VPN status changes into MainActivity.vpnRunning, then redraws the profile
 * list; that list's adapter must be a BaseAdapter or the cast throws ClassCastException.
 */
package app.profile;

import android.widget.BaseAdapter;

import io.galnedex.MainActivity;
import io.galnedex.GalneDexService;

public final class VpnStateListener implements GalneDexService.VpnStatusListener {
    public final MainActivity activity;

    @Override
    public final void onStatusChanged(boolean running) {
        activity.vpnRunning = running;
        ((BaseAdapter) activity.profileListView.getAdapter()).notifyDataSetChanged();
    }

    public VpnStateListener(MainActivity activity) {
        this.activity = activity;
    }
}
