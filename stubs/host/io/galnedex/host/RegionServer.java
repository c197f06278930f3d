// Stand-in for a GalneDex region server (the VPN servers behind Profile.Region.getAddress()): a
// small UDP server speaking VpnConnection's protocol on loopback. A control packet (first byte 0,
// then JSON with the client's mtu) gets first byte 0 and {"status":"ok","ips":[the address it
// assigns to that client],"mtu":the client's mtu capped at its own}; a data packet (first byte 1)
// goes back to its sender, as the far end of the tunnel. JDK only:
//   java stubs/host/io/galnedex/host/RegionServer.java <port>
package io.galnedex.host;

import java.io.Closeable;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketAddress;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegionServer implements Runnable, Closeable {
    public static final int MTU = 1380;
    static final Pattern CLIENT_MTU = Pattern.compile("\"mtu\"\\s*:\\s*(\\d{1,9})");

    public final DatagramSocket socket;
    final Map<SocketAddress, String> clients = new HashMap<>();

    public RegionServer(int port) throws SocketException {
        socket = new DatagramSocket(port, InetAddress.getLoopbackAddress());
    }

    public static void main(String[] args) throws IOException {
        RegionServer server = new RegionServer(Integer.parseInt(args[0]));
        System.out.println("Region server on " + server.socket.getLocalSocketAddress());
        server.run();
    }

    @Override
    public void run() {
        byte[] buffer = new byte[2048];
        while (!socket.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(packet);
                if (packet.getLength() > 0 && buffer[0] == 0) {
                    Matcher mtu = CLIENT_MTU.matcher(new String(buffer, 1, packet.getLength() - 1, StandardCharsets.UTF_8));
                    if (!mtu.find()) {
                        continue;
                    }
                    String ip = clients.computeIfAbsent(packet.getSocketAddress(), client -> "10.8.0." + (clients.size() + 2) + "/32");
                    System.out.println("Handshake from " + packet.getSocketAddress() + ": assigned " + ip);
                    byte[] reply = ("\0{\"status\":\"ok\",\"ips\":[\"" + ip + "\"],\"mtu\":"
                            + Math.min(Integer.parseInt(mtu.group(1)), MTU) + "}").getBytes(StandardCharsets.UTF_8);
                    socket.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
                } else if (packet.getLength() > 0 && buffer[0] == 1) {
                    socket.send(packet);
                }
            } catch (IOException e) {
                if (!socket.isClosed()) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void close() {
        socket.close();
    }
}
