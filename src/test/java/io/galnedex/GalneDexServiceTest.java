/*
 * Tests GalneDexService end to end under Robolectric against a local RegionServer. start stores
 * profile 1 as the active one and sends START, and stop sends STOP. The tests check the tunnel
 * recorded by the builder shadow, the notifications, listener callbacks and relayed packets, and
 * that sockets and worker threads end. Static service and store state is reset before and after
 * each test, and the galnedex.server system property points the service at the server address
 * chosen for the test.
 */
package io.galnedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import app.profile.OfflineVpnSession;
import app.profile.Profile;
import app.profile.ProfileStore;
import app.profile.VpnConnection;

import io.galnedex.host.RegionServer;
import io.galnedex.host.ShadowVpnServiceBuilder;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class GalneDexServiceTest {
    Context context = RuntimeEnvironment.getApplication();
    RegionServer server;
    ServiceController<GalneDexService> controller;

    @Before
    public void setUp() throws Exception {
        ProfileStore.instance = null;
        GalneDexService.listeners.clear();
        GalneDexService.running = false;
        // With the speed limit on, the connected notification mentions the 2 Mpbs limit.
        VpnConnection.limitSpeed = true;
        // Port 0 lets the system pick a free port, which is read back from server.socket for the
        // property below.
        server = new RegionServer(0);
        new Thread(server).start();
        System.setProperty("galnedex.server", "127.0.0.1:" + server.socket.getLocalPort());
    }

    @After
    public void tearDown() throws Exception {
        // Only a test that started a connection is stopped here, and a VpnConnection's worker
        // thread gets up to 10 seconds to end.
        if (controller != null && controller.get().connection != null) {
            Object connection = controller.get().connection;
            stop();
            if (connection instanceof VpnConnection) {
                ((VpnConnection) connection).worker.join(10000);
            }
        }
        server.close();
        System.clearProperty("galnedex.server");
        ProfileStore.instance = null;
        GalneDexService.listeners.clear();
        GalneDexService.running = false;
    }

    // As MainActivity does: the profile becomes the active one, then START.
    GalneDexService start(Profile.Region region) {
        Profile profile = Profile.createDefault(1);
        profile.region = region;
        ProfileStore store = ProfileStore.getInstance(context);
        store.putProfile(1, profile);
        store.preferences.edit().putInt("active_profile", 1).apply();
        // Sends START with start id 1; stop then sends STOP with id 2 to the same service
        // instance.
        controller = Robolectric.buildService(GalneDexService.class, new Intent("io.galnedex.START")).create().startCommand(0, 1);
        return controller.get();
    }

    void stop() {
        controller.withIntent(new Intent("io.galnedex.STOP")).startCommand(0, 2);
    }

    /**
     * Waits until the worker has set the tunnel, which in these tests is the shadow's Tun.
     */
    static ShadowVpnServiceBuilder.Tun connected(VpnConnection connection) throws Exception {
        await(() -> connection.tunnel != null);
        return (ShadowVpnServiceBuilder.Tun) connection.tunnel;
    }

    static void await(Callable<Boolean> condition) throws Exception {
        // Checks up to 200 times, 50 ms apart, about 10 seconds in all, then asserts once more so
        // that a timeout fails the test.
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.call());
    }

    static String text(Notification notification) {
        return shadowOf(notification).getContentText().toString();
    }

    @Test
    public void offlineProfileEstablishesLocalTunnel() {
        GalneDexService service = start(Profile.Region.OFFLINE);

        OfflineVpnSession session = (OfflineVpnSession) service.connection;
        ShadowVpnServiceBuilder builder = ((ShadowVpnServiceBuilder.Tun) session.tunInterface).builder;
        // One local address and a route for all IPv4 traffic; the app's own package stays outside
        // the tunnel.
        assertEquals(Arrays.asList("10.0.0.1/32"), builder.addresses);
        assertEquals(Arrays.asList("0.0.0.0/0"), builder.routes);
        assertEquals(session.profile.dnsServers, new HashSet<>(builder.dnsServers));
        assertEquals(Arrays.asList("io.galnedex"), builder.disallowedApplications);
        assertEquals("Connected to Offline", text(shadowOf(service).getLastForegroundNotification()));
    }

    @Test
    public void serverRegionHandshakesAndRelaysPackets() throws Exception {
        ShadowVpnServiceBuilder.Tun tun = connected((VpnConnection) start(Profile.Region.DE).connection);

        NotificationManager notifications = context.getSystemService(NotificationManager.class);
        assertEquals("Connected to Germany (with 2 Mpbs speed limit)", text(shadowOf(notifications).getNotification(1)));
        assertEquals(Arrays.asList("10.8.0.2/32"), tun.builder.addresses);
        assertEquals(RegionServer.MTU, tun.builder.mtu);
        // These five bytes, written at the tun's far end, must come back unchanged after the round
        // trip through the server.
        byte[] packet = {69, 0, 0, 5, 42};
        // Non-blocking, so each read inside await returns at once instead of waiting.
        tun.farEnd.configureBlocking(false);
        tun.farEnd.write(ByteBuffer.wrap(packet));
        ByteBuffer back = ByteBuffer.allocate(64);
        await(() -> tun.farEnd.read(back) >= 0 && back.position() == packet.length);
        assertEquals(ByteBuffer.wrap(packet), back.flip());
    }

    @Test
    public void stopClosesSessionAndLeavesForeground() throws Exception {
        List<Boolean> states = new ArrayList<>();
        GalneDexService.listeners.put(1, states::add);
        VpnConnection connection = (VpnConnection) start(Profile.Region.DE).connection;
        ShadowVpnServiceBuilder.Tun tun = connected(connection);

        stop();

        assertNull(controller.get().connection);
        assertTrue(shadowOf(controller.get()).isForegroundStopped());
        // The listener sees true on connect and false on stop, in that order.
        assertEquals(Arrays.asList(true, false), states);
        assertFalse(tun.farEnd.isOpen());
        connection.worker.join(10000);
        assertFalse(connection.worker.isAlive());
    }

    @Test
    public void notificationOpensSplashActivity() throws Exception {
        GalneDexService service = start(Profile.Region.OFFLINE);

        // Sending the notification's content intent must start SplashActivity.
        shadowOf(service).getLastForegroundNotification().contentIntent.send();

        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), started.getComponent().getClassName());
    }

    /**
     * Counts this process's descriptors under /proc/self/fd that link to a socket, which relies on
     * the Linux proc file system.
     */
    static long openSockets() throws Exception {
        try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
            return fds.filter(fd -> {
                try {
                    return Files.readSymbolicLink(fd).toString().startsWith("socket:");
                } catch (Exception e) {
                    return false;
                }
            }).count();
        }
    }

    @Test
    public void failedHandshakesCloseTheirSockets() throws Exception {
        // Binding and then closing a socket leaves a local port where nothing listens, so
        // handshakes get no reply.
        DatagramSocket closed = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        System.setProperty("galnedex.server", "127.0.0.1:" + closed.getLocalPort());
        closed.close();
        long before = openSockets();

        start(Profile.Region.DE);
        // After 3.5 seconds at most one socket more than before may remain open, so failed
        // handshakes do not pile up sockets.
        Thread.sleep(3500);

        assertTrue(openSockets() <= before + 1);
    }

    @Test
    public void stopDuringHandshakeLeavesNoTunnel() throws Exception {
        // The test answers the handshake itself on this socket and sends the ok reply only after
        // STOP.
        try (DatagramSocket region = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            System.setProperty("galnedex.server", "127.0.0.1:" + region.getLocalPort());
            VpnConnection connection = (VpnConnection) start(Profile.Region.DE).connection;
            DatagramPacket handshake = new DatagramPacket(new byte[2048], 2048);
            region.receive(handshake);

            stop();
            // A zero byte followed by JSON with status ok, one address and an MTU.
            byte[] reply = "\0{\"status\":\"ok\",\"ips\":[\"10.8.0.2/32\"],\"mtu\":1380}".getBytes();
            region.send(new DatagramPacket(reply, reply.length, handshake.getSocketAddress()));

            // Even though the reply arrives after stop, the worker must end and the tunnel's far
            // end must be closed.
            connection.worker.join(10000);
            assertFalse(connection.worker.isAlive());
            assertFalse(((ShadowVpnServiceBuilder.Tun) connection.tunnel).farEnd.isOpen());
        }
    }
}
