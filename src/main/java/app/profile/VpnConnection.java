/*
 * Runs a VPN session for one profile over UDP. `establish()` starts a worker thread that loops
 * until `close()` sets `stopped`. Each pass sends a JSON handshake to the region's address, builds
 * the tunnel interface from the addresses and MTU in the reply, then relays packets between the
 * tunnel descriptor and the socket, with a second thread for the outbound direction. Every
 * datagram begins with a one-byte tag. Any failure ends the current attempt, and the loop retries
 * after updating the notification and waiting one second. `close()` and the worker communicate
 * only through the volatile `tunnel` and `stopped` fields.
 */
package app.profile;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import io.galnedex.GalneDexService;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VpnConnection implements VpnSession {
    public final GalneDexService vpnService;
    public final Profile profile;
    /**
     * Replaced by a new thread on each call to `establish()`.
     */
    public ConnectThread worker;
    /**
     * Written by the worker and closed by `close()` on another thread, hence volatile. It is null
     * until the first interface is established.
     */
    public volatile ParcelFileDescriptor tunnel;
    /**
     * Once true, the worker leaves its loop at the next check instead of reconnecting.
     */
    public volatile boolean stopped = false;
    /**
     * Static, so it applies to every connection. When true, both relay directions pause after each
     * packet in proportion to its size, and the connected notification mentions the limit.
     */
    public static boolean limitSpeed = true;

    public VpnConnection(GalneDexService vpnService, Profile profile) {
        this.vpnService = vpnService;
        this.profile = profile;
    }

    @Override
    public Notification getNotification() {
        return vpnService.buildNotification(profile.label, "Connecting to " + vpnService.getString(profile.region.getRegionLabelRes()) + "...");
    }

    @Override
    public void close() {
        // Setting the flag before closing the tunnel ensures the worker will not start another
        // attempt once its current one fails.
        stopped = true;
        if (tunnel != null) {
            try {
                tunnel.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void establish() {
        // Returns at once; connecting and relaying all happen on the worker thread.
        worker = new ConnectThread();
        worker.start();
    }

    public class ConnectThread extends Thread {
        @Override
        public void run() {
            super.run();
            NotificationManager notificationManager = (NotificationManager)vpnService.getSystemService(Context.NOTIFICATION_SERVICE);
            // False on the first pass so the first attempt starts immediately. Later passes
            // refresh the notification and wait one second before retrying.
            boolean initialize = false;
            while(!stopped) {
                Log.d("VPN", "connecting... (begin of loop)");
                if(initialize) {
                    notificationManager.notify(1, vpnService.buildNotification(profile.label, "Connecting to " + vpnService.getString(profile.region.getRegionLabelRes()) + "..."));
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        // An interrupt during the wait ends the worker for good rather than
                        // retrying.
                        break;
                    }
                }
                // Try-with-resources closes the socket whenever an attempt ends, including the
                // break after a late `close()`.
                try (DatagramSocket server = new DatagramSocket()) {
                    SocketAddress addr = profile.region.getAddress();
                    server.connect(addr);
                    ArrayList<String> addresses = new ArrayList<>();
                    boolean connected = false;
                    // Always overwritten before use, since `connected` is set only after "mtu" has
                    // been read from a reply.
                    int mtu = 1400;
                    // Up to 10 handshakes, each waiting for up to 3 replies with a 300 ms timeout.
                    // A silent server fails the attempt after about 10 × 3 × 300 ms = 9 s. The
                    // counter `h` is sent as the "timestamp" field.
                    for(int h = 0; h < 10; h++) {
                        byte[] data = buildHandshake(h);
                        Log.d("App", "Connection attempt " + h);
                        server.send(new DatagramPacket(data, data.length, addr));
                        for(int k = 0; k < 3; k++) {
                            DatagramPacket packet = new DatagramPacket(new byte[2048], 2048);
                            server.setSoTimeout(300);
                            try {
                                server.receive(packet);
                            } catch(SocketTimeoutException e) {
                                // A timeout uses up one of the three waits for this handshake.
                                continue;
                            }
                            Log.d("APP", "Received: " + packet.getLength() + ", " + packet.getData().length);
                            Log.d("App", packet.getData()[0] + ", " + packet.getData()[1]);
                            // The first byte tags the packet: 0 for control messages, 1 for tunnelled data
                            if(packet.getData()[0] != 0)
                                continue;
                            // Skips the tag byte, so a reply of length n yields n−1 bytes of text,
                            // decoded with the platform default charset.
                            String s = new String(packet.getData(), 1, packet.getLength() - 1);
                            try {
                                JSONObject obj = new JSONObject(s);
                                // A reply whose status is not "ok" is ignored and the next one
                                // awaited. A missing key makes `getString` throw `JSONException`,
                                // which is skipped the same way.
                                if(!obj.getString("status").equals("ok"))
                                    continue;
                                JSONArray array = obj.getJSONArray("ips");
                                for(int i = 0; i < array.length(); i++) {
                                    addresses.add(array.getString(i));
                                }
                                mtu = obj.getInt("mtu");
                            } catch(JSONException e) {
                                Log.d("App", "asdasdlk oko");
                                e.printStackTrace();
                                continue;
                            }
                            Log.d("App", s);
                            connected = true;
                            break;
                        }
                        if(connected)
                            break;
                    }
                    // Jumps to the generic catch below, ending this attempt so the outer loop
                    // retries.
                    if(!connected)
                        throw new Exception();
                    notificationManager.notify(1, vpnService.buildNotification(profile.label, "Connected to " + vpnService.getString(profile.region.getRegionLabelRes()) + (limitSpeed ? " (with 2 Mpbs speed limit)" : "")));
                    Log.d("Connected", "Connected!!");
                    VpnService.Builder builder = vpnService.new Builder();
                    builder.addRoute("0.0.0.0", 0).setMtu(mtu);
                    for(String r : addresses) {
                        try {
                            String[] parts = r.split("/");
                            builder.addAddress(parts[0], Integer.parseInt(parts[1]));
                        } catch(Exception e) {
                        }
                    }
                    profile.applyTo(builder);
                    // Blocking mode makes reads on the tunnel descriptor wait for a packet instead
                    // of returning with nothing.
                    builder.setBlocking(true);
                    tunnel = builder.establish();
                    // close() may have run during the handshake, when there was no tunnel to close.
                    if(stopped) {
                        tunnel.close();
                        break;
                    }
                    // Excludes this socket from the VPN, so datagrams carrying the tunnel do not
                    // route back into it.
                    vpnService.protect(server);

                    FileInputStream input = new FileInputStream(tunnel.getFileDescriptor());
                    FileOutputStream output = new FileOutputStream(tunnel.getFileDescriptor());

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            byte[] buffer = new byte[2048];
                            // The tag stays fixed at index 0 and each read fills from index 1. A
                            // 1500-byte read is sent as a 1501-byte datagram.
                            buffer[0] = 1;
                            try {
                                while (true) {
                                    int l = input.read(buffer, 1, buffer.length - 1);
                                    DatagramPacket packet = new DatagramPacket(buffer, l + 1, addr);
                                    server.send(packet);
                                    if(limitSpeed)
                                        Thread.sleep(l * 4 / 1000);
                                }
                            } catch (IOException | InterruptedException e) {
                                e.printStackTrace();
                                try {
                                    // Closing the socket makes the worker's blocking `receive`
                                    // throw, which ends this attempt and lets the loop retry or
                                    // stop.
                                    server.close();
                                    tunnel.close();
                                } catch (IOException ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    }).start();

                    // A timeout of 0 makes `receive` block indefinitely, replacing the 300 ms used
                    // during the handshake.
                    server.setSoTimeout(0);

                    while(true) {
                        DatagramPacket packet = new DatagramPacket(new byte[2048], 2048);
                        server.receive(packet);
                        // Drops empty or tag-only datagrams and anything not tagged 1, such as
                        // late control replies.
                        if(packet.getLength() <= 1 || packet.getData()[0] != 1)
                            continue;
                        // Writes the payload without its tag byte, as one packet to the tunnel.
                        output.write(packet.getData(), 1, packet.getLength() - 1);
                        if(limitSpeed)
                            Thread.sleep((packet.getLength() - 1) * 4 / 1000);
                    }
                } catch(IOException e) {
                    e.printStackTrace();
                } catch(Exception e) {
                    Log.d("APP", "hehe123");
                    e.printStackTrace();
                }
                Log.d("VPN", "end of loop");
                initialize = true;
            }
        }

        /**
         * Builds a handshake holding the profile's mtu and the attempt number as "timestamp". It
         * prefixes a 0 tag byte, so an n-byte JSON body gives an (n+1)-byte array.
         */
        public final byte[] buildHandshake(int timestamp) {
            JSONObject object = new JSONObject();
            try {
                object.put("mtu", profile.mtu);
                object.put("timestamp", timestamp);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.d("App", object.toString());
            // `getBytes()` uses the platform default charset, matching how replies are decoded.
            byte[] bytes = object.toString().getBytes();
            ByteBuffer buffer = ByteBuffer.allocate(bytes.length + 1);
            buffer.put(new byte[] {0});
            buffer.put(bytes);
            return buffer.array();
        }
    }
}
