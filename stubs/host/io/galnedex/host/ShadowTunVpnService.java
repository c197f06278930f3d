// Stand-in for VpnService.protect (part of the tun device stand-in): the real one needs Android's
// socket internals. Here no tunnel routes this machine's traffic, so a socket is kept out of it
// as it is. Extends Robolectric's ShadowVpnService, whose prepare() keeps working.
package io.galnedex.host;

import android.net.VpnService;

import java.net.DatagramSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVpnService;

@Implements(VpnService.class)
public class ShadowTunVpnService extends ShadowVpnService {
    @Implementation
    protected boolean protect(DatagramSocket socket) {
        // Always true; Android's protect returns false when it fails.
        return true;
    }
}
