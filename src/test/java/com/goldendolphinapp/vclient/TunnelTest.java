/*
 * Runs the app end to end against VpnServer, plus unit checks of ChainedXorCipher, StreamBridge
 * and configureTunnel. connect logs a new account in through LoginActivity, opens the MainActivity
 * that login started and clicks connect. Tests then call Host.startServices inside each await,
 * since the service exists only once its queued intents are delivered. ShadowVpnBuilder.last holds
 * the tunnel the service built: bytes the server sends appear in its device file, and bytes
 * appended to that file reach the server.
 */
package com.goldendolphinapp.vclient;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.vpn.ChainedXorCipher;
import app.vpn.StreamBridge;
import app.vpn.VpnConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.AccountServer;
import server.ShadowVpnBuilder;

/** VpnService and VpnConnection against the stand-in VPN server. */
@RunWith(RobolectricTestRunner.class)
public class TunnelTest {

    @Before
    public void setUp() throws Exception {
        Host.startServers();
    }

    static byte[] packet(int first, int length) {
        byte[] packet = new byte[length];
        Arrays.fill(packet, (byte) first);
        return packet;
    }

    /**
     * Each test uses its own pin, since the AccountServer that Host keeps is shared across tests.
     */
    MainActivity connect(String pin) throws Exception {
        AccountServer.addAccount(pin, "2027-04-30", "vip");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                shadowOf(Host.login(pin)).getNextStartedActivity()).setup().get();
        activity.connectButton.performClick();
        return activity;
    }

    @Test
    public void tunnelCarriesPacketsBothWaysUntilDisconnect() throws Exception {
        MainActivity activity = connect("5555");
        Host.await(() -> {
            Host.startServices();
            return activity.status.equals("connected");
        });
        ShadowVpnBuilder builder = ShadowVpnBuilder.last;
        assertEquals(1400, builder.mtu);
        assertEquals(List.of("10.8.0.2/32"), builder.addresses);
        assertEquals(List.of("0.0.0.0/0"), builder.routes);
        assertEquals(List.of("10.8.0.1"), builder.dnsServers);
        assertEquals(List.of("vpn.lan"), builder.searchDomains);
        VpnConnection connection = VpnConnection.instance;
        assertEquals(connection.host, builder.session);
        // The k,3 token in Host.SETTINGS is expected to arrive as a timeout of 3000.
        assertEquals(3000, connection.stats.timeout);
        assertEquals(connection.host, shadowOf(shadowOf(Host.service.get()).getLastForegroundNotification()).getContentText());

        // 60000 bytes, far above the 1400 mtu. The wait compares only the file length because the
        // bytes may land in several writes; the full compare follows once all of them have
        // arrived.
        byte[] fromServer = packet(0x45, 60000);
        Host.vpnServer.send(fromServer);
        File device = builder.device;
        Host.await(() -> device.length() == fromServer.length);
        assertArrayEquals(fromServer, Files.readAllBytes(device.toPath()));

        byte[] toServer = packet(0x46, 20000);
        // Append mode keeps the 60000 bytes already in the file, and the new 20000 go after them.
        try (OutputStream out = new FileOutputStream(device, true)) {
            out.write(toServer);
        }
        // poll gives null after 10 seconds without a packet, and that null then fails the compare.
        assertArrayEquals(toServer, Host.vpnServer.received.poll(10, TimeUnit.SECONDS));
        // bytesIn counts the 20000 bytes read from the device toward the server, not the 60000 the
        // server sent down.
        assertEquals(toServer.length, connection.stats.bytesIn);
        Host.await(() -> !Host.text(activity.uploadText).equals("UPLOAD\r\n0 kb/s")
                && !Host.text(activity.downloadText).equals("DOWNLOAD\r\n0 kb/s"));
        // The heartbeat wait also leaves time for the duration to move past 00:00:00, which is
        // checked next.
        Host.await(() -> Host.vpnServer.heartbeats > 0);
        assertNotEquals("DURATION\r\n00:00:00", Host.text(activity.durationText));

        activity.connectButton.performClick();
        Host.await(() -> {
            Host.startServices();
            return activity.status.equals("disconnected") && shadowOf(Host.service.get()).isStoppedBySelf();
        });
        assertEquals("DURATION\r\n00:00:00", Host.text(activity.durationText));
    }

    @Test
    public void userTheVpnServerDoesNotHoldEndsDisconnected() throws Exception {
        // The host comes from the VPN server's host:port address; user 6666 is never added to
        // AccountServer.
        connectEndsDisconnected(Host.vpnServer.address().split(":")[0], "6666");
    }

    @Test
    public void serverWhoseCertificateNamesAnotherHostIsRefused() throws Exception {
        AccountServer.addAccount("7777", "2027-04-30", "vip");
        // The certificate names 127.0.0.1 alone.
        connectEndsDisconnected("localhost", "7777");
    }

    /**
     * Skips login. It writes host.name, host.port and user.name straight into the default
     * preferences, then calls onActivityResult with RESULT_OK as a consent result would arrive, so
     * the connection starts without the connect button. commit, unlike apply, has the values
     * stored before that call.
     */
    static void connectEndsDisconnected(String host, String user) throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Delivers whatever MainActivity started during setup, before the preferences change.
        Host.startServices();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        prefs.edit().putString("host.name", host).putInt("host.port", Integer.parseInt(Host.vpnServer.address().split(":")[1]))
                .putString("user.name", user).commit();
        activity.onActivityResult(0, Activity.RESULT_OK, null);
        Host.await(() -> {
            Host.startServices();
            return activity.status.equals("disconnected") && shadowOf(Host.service.get()).isStoppedBySelf();
        });
        // Set only once the server has taken the handshake.
        assertNull(VpnConnection.instance.stats.serverAddress);
    }

    @Test
    public void cipherRoundTripsAcrossCalls() {
        ChainedXorCipher client = new ChainedXorCipher();
        ChainedXorCipher server = new ChainedXorCipher();
        // The test decrypts in the order the client encrypted, 8 bytes then 6, so that both sides'
        // states advance alike from 0x5a.
        client.encryptState = server.decryptState = 0x5a;
        byte[] first = client.encrypt("CONNECT,".getBytes(), 0, 8);
        byte[] second = client.encrypt("user,;".getBytes(), 0, 6);
        assertEquals("CONNECT,", new String(server.decrypt(first, 0, 8)));
        assertEquals("user,;", new String(server.decrypt(second, 0, 6)));
    }

    @Test
    public void framesWaitForTheirWholePayloadAndEmptyFramesAreConsumed() throws Exception {
        StreamBridge codec = new StreamBridge();
        OutputStream pipe = (OutputStream) codec.output;
        // The 4-byte prefix 0,0,0,3 announces 3 payload bytes, but only 'a' follows. readFrame
        // then gives an empty array, twice, rather than blocking or returning a partial frame.
        // Once b and c arrive, it returns the whole abc.
        pipe.write(new byte[] {0, 0, 0, 3, 'a'});
        assertEquals(0, codec.readFrame().length);
        assertEquals(0, codec.readFrame().length);
        pipe.write(new byte[] {'b', 'c'});
        assertArrayEquals("abc".getBytes(), codec.readFrame());
    }

    @Test
    public void badTunnelParameterIsRefused() {
        VpnService service = Robolectric.buildService(VpnService.class).create().get();
        VpnConnection connection = new VpnConnection(service, 1, "h", 1, "u", "p", "o");
        // m,1400 passes and k,x fails; the message names the whole failing token.
        IllegalArgumentException refused = assertThrows(IllegalArgumentException.class, () -> connection.configureTunnel("m,1400 k,x"));
        assertEquals("Bad parameter: k,x", refused.getMessage());
    }
}
