// Stand-in for the tun device: a Robolectric shadow of android.net.VpnService.Builder (whose real
// one needs Android's libcore). It records what the app sets, and establish() hands the app one end
// of a Unix-domain socket pair standing for the tun interface (Tun); the other end, Tun.farEnd, is
// kept for a test or the start to read and write packets, until the app closes the tun.
// Registered in robolectric.properties.
// Reading the socket's descriptor needs the JVM flag --add-exports java.base/sun.nio.ch=ALL-UNNAMED.
package io.galnedex.host;

import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(VpnService.Builder.class)
public class ShadowVpnServiceBuilder {
    public final List<String> addresses = new ArrayList<>();
    public final List<String> routes = new ArrayList<>();
    public final List<String> dnsServers = new ArrayList<>();
    public final List<String> allowedApplications = new ArrayList<>();
    public final List<String> disallowedApplications = new ArrayList<>();
    public int mtu;
    public boolean blocking;

    @RealObject
    VpnService.Builder realBuilder;

    @Implementation
    protected VpnService.Builder addAddress(String address, int prefixLength) {
        // Android throws IllegalArgumentException for a bad address or prefix length; this records
        // any pair unchecked, as addRoute and addDnsServer do.
        addresses.add(address + "/" + prefixLength);
        return realBuilder;
    }

    @Implementation
    protected VpnService.Builder addRoute(String address, int prefixLength) {
        routes.add(address + "/" + prefixLength);
        return realBuilder;
    }

    @Implementation
    protected VpnService.Builder addDnsServer(String address) {
        dnsServers.add(address);
        return realBuilder;
    }

    // Like the real builder, a package that is not installed is refused.
    @Implementation
    protected VpnService.Builder addAllowedApplication(String packageName) throws PackageManager.NameNotFoundException {
        RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(packageName, 0);
        // Android throws UnsupportedOperationException when allowed and disallowed applications
        // are mixed; this keeps both lists unchecked.
        allowedApplications.add(packageName);
        return realBuilder;
    }

    @Implementation
    protected VpnService.Builder addDisallowedApplication(String packageName) throws PackageManager.NameNotFoundException {
        RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(packageName, 0);
        disallowedApplications.add(packageName);
        return realBuilder;
    }

    @Implementation
    protected VpnService.Builder setMtu(int mtu) {
        // Android throws IllegalArgumentException for an mtu of 0 or less; this records any value.
        this.mtu = mtu;
        return realBuilder;
    }

    @Implementation
    protected VpnService.Builder setBlocking(boolean blocking) {
        this.blocking = blocking;
        return realBuilder;
    }

    @Implementation
    protected ParcelFileDescriptor establish() {
        // Android returns null when the app is not prepared or has been revoked; this always
        // returns a new Tun, which the recorded settings don't shape.
        try {
            Path socket = Files.createTempDirectory("tun").resolve("tun");
            try (ServerSocketChannel listener = ServerSocketChannel.open(StandardProtocolFamily.UNIX)) {
                listener.bind(UnixDomainSocketAddress.of(socket));
                SocketChannel farEnd = SocketChannel.open(UnixDomainSocketAddress.of(socket));
                return new Tun(this, listener.accept(), farEnd);
            } finally {
                Files.delete(socket);
                Files.delete(socket.getParent());
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The tun interface: the app's end of the socket pair. */
    public static class Tun extends ParcelFileDescriptor {
        public final ShadowVpnServiceBuilder builder;
        public final SocketChannel farEnd;
        final SocketChannel tun;

        Tun(ShadowVpnServiceBuilder builder, SocketChannel tun, SocketChannel farEnd) throws IOException {
            super(descriptorOf(tun));
            this.builder = builder;
            this.tun = tun;
            this.farEnd = farEnd;
        }

        static FileDescriptor descriptorOf(SocketChannel channel) throws IOException {
            try {
                return (FileDescriptor) Class.forName("sun.nio.ch.SelChImpl").getMethod("getFD").invoke(channel);
            } catch (ReflectiveOperationException e) {
                throw new IOException(e);
            }
        }

        // In place of ParcelFileDescriptor.close, whose Android release of the descriptor can't
        // run here: ends a read in progress and makes later reads and writes fail, as on a closed
        // tun interface, and closes the far end with it.
        @Override
        public synchronized void close() throws IOException {
            if (getFileDescriptor().valid()) {
                tun.shutdownInput();
                new FileInputStream(getFileDescriptor()).close();
                farEnd.close();
            }
        }
    }
}
