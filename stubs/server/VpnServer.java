package server;

import app.vpn.ChainedXorCipher;
import app.vpn.StreamBridge;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.net.ssl.SSLServerSocketFactory;

/**
 * Stand-in for the VPN server: TLS on this machine with the certificate that the build makes, the
 * encrypted CONNECT handshake (refused for users the account server doesn't hold), the tunnel
 * settings, then 2-byte-length frames through ChainedXorCipher both ways.
 */
public final class VpnServer implements Runnable {

    private final ServerSocket socket;
    /** The answer to CONNECT: "m,<mtu> a,<addr>,<len> r,<addr>,<len> d,<dns> k,<seconds>". */
    private final String settings;
    /** Packets the client sent, heartbeats left out. */
    public final BlockingQueue<byte[]> received = new LinkedBlockingQueue<>();
    public volatile int heartbeats;
    private volatile OutputStream out;
    private volatile ChainedXorCipher cipher;

    public VpnServer(String settings) throws IOException {
        this.settings = settings;
        this.socket = SSLServerSocketFactory.getDefault().createServerSocket(0, 1, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(this, "VpnServer");
        thread.setDaemon(true);
        thread.start();
    }

    /** host:port as the account server hands it out. */
    public String address() {
        return socket.getInetAddress().getHostAddress() + ":" + socket.getLocalPort();
    }

    @Override
    public void run() {
        while (true) {
            try (Socket client = socket.accept()) {
                serve(client);
            } catch (IOException e) {
                if (socket.isClosed()) {
                    return;
                }
            }
        }
    }

    private void serve(Socket client) throws IOException {
        DataInputStream in = new DataInputStream(client.getInputStream());
        ChainedXorCipher session = new ChainedXorCipher();
        session.decryptState = in.readByte();
        StringBuilder hello = new StringBuilder();
        while (hello.indexOf(";") < 0) {
            hello.append((char) session.decrypt(new byte[] {in.readByte()}, 0, 1)[0]);
        }
        // CONNECT,user,secret,options...,;
        if (!AccountServer.holds(hello.toString().split(",")[1])) {
            return;
        }
        session.encryptState = (byte) new SecureRandom().nextInt(256);
        byte[] answer = settings.getBytes(StandardCharsets.UTF_8);
        byte[] reply = new byte[answer.length + 1];
        reply[0] = session.encryptState;
        System.arraycopy(session.encrypt(answer, 0, answer.length), 0, reply, 1, answer.length);
        synchronized (this) {
            cipher = session;
            out = client.getOutputStream();
            out.write(reply);
        }
        byte[] header = new byte[2];
        while (true) {
            in.readFully(header);
            byte[] length = session.decrypt(header, 0, 2);
            byte[] frame = new byte[((length[0] & 0xff) << 8) | (length[1] & 0xff)];
            in.readFully(frame);
            byte[] packet = session.decrypt(frame, 0, frame.length);
            if (packet.length == 1 && packet[0] == 0x00) {
                heartbeats++;
            } else {
                received.add(packet);
            }
        }
    }

    /** Sends a packet to the connected client as one frame. */
    public synchronized void send(byte[] packet) throws IOException {
        byte[] frame = new byte[packet.length + 2];
        StreamBridge.writeLength(frame, packet.length, 0);
        System.arraycopy(packet, 0, frame, 2, packet.length);
        out.write(cipher.encrypt(frame, 0, frame.length));
    }
}
