/*
 * Runs a VpnConnection on a worker thread and reports its state. ACTION_CONNECT builds a
 * connection from saved host and user preferences, and ACTION_DISCONNECT closes the current
 * connection's socket. status() maps the connection's stats.state onto three state words,
 * sendStatus broadcasts that word to this app, and stopVpn marks the state disconnected,
 * broadcasts it and stops the service.
 */
package com.goldendolphinapp.vclient;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;

import app.vpn.ThreadHandle;
import app.vpn.VpnConnection;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

public class VpnService extends android.net.VpnService {

    public static final String ACTION_CONNECT = "com.goldendolphinapp.vclient.CONNECT";
    public static final String ACTION_DISCONNECT = "com.goldendolphinapp.vclient.DISCONNECT";
    public static final String ACTION_STATUS = "com.goldendolphinapp.vclient.STATUS";
    /**
     * Indexed by state minus 1: state 1 is disconnected, 2 connecting and 3 connected.
     */
    private static final String[] STATES = {"disconnected", "connecting", "connected"};

    public static VpnService instance;

    public long connectTime;
    /** True while the tunnel runs. */
    public boolean tunnelRunning;
    public boolean started;
    public boolean connected;
    public final AtomicReference<Thread> connectingThread = new AtomicReference<>();
    /**
     * Holds the current tunnel's thread and descriptor so closeInterface can close the one it
     * replaces.
     */
    private final AtomicReference<ThreadFdPair> tunnel = new AtomicReference<>();

    public static class ThreadFdPair {
        public final Thread thread;
        public final ParcelFileDescriptor fd;

        public ThreadFdPair(Thread thread, ParcelFileDescriptor fd) {
            this.thread = thread;
            this.fd = fd;
        }
    }

    /** The state of the latest connection, as the main screen shows it. */
    public static String status() {
        VpnConnection connection = VpnConnection.instance;
        // With no connection yet, 1 minus 1 gives index 0, disconnected; a state of 3 gives
        // STATES[2], connected.
        return STATES[(connection == null ? 1 : connection.stats.state) - 1];
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = (intent == null) ? null : intent.getAction();
        // A null intent or any other action, such as MainActivity's plain start, changes nothing.
        if (ACTION_CONNECT.equals(action)) {
            connect(startId);
        } else if (ACTION_DISCONNECT.equals(action)) {
            disconnect();
        }
        // With START_NOT_STICKY the system does not restart the service by itself after its
        // process is killed.
        return START_NOT_STICKY;
    }

    private void connect(int index) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        started = true;
        VpnConnection connection = new VpnConnection(this, index,
                prefs.getString("host.name", ""), prefs.getInt("host.port", 0),
                prefs.getString("user.name", ""), prefs.getString("user.pass", ""),
                prefs.getString("app.name", "") + "," + prefs.getString("host.typex", ""));
        Thread thread = new Thread(connection, "VpnConnection");
        // The handle is attached before start, so the connection sees it as soon as it runs.
        connection.handle = new ThreadHandle(this, thread);
        connectingThread.set(thread);
        thread.start();
    }

    /** Closing the socket ends the pumps, and VpnConnection.run then calls stopVpn. */
    private void disconnect() {
        started = false;
        VpnConnection connection = VpnConnection.instance;
        if (connection != null && connection.socket != null) {
            try {
                connection.socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /** Keeps the newest tunnel and closes the one it replaces. */
    public void closeInterface(ThreadFdPair pair) {
        // getAndSet swaps atomically, so two racing calls each close a different old descriptor;
        // passing null closes the current one and leaves none.
        ThreadFdPair old = tunnel.getAndSet(pair);
        if (old != null) {
            try {
                old.fd.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void sendStatus() {
        String status = status();
        // connectTime restarts on every connected broadcast, so each connection is timed from its
        // own start.
        tunnelRunning = status.equals("connected");
        if (tunnelRunning) {
            connectTime = System.currentTimeMillis();
        }
        // setPackage limits delivery to this app's own receivers.
        sendBroadcast(new Intent(ACTION_STATUS).setPackage(getPackageName()).putExtra("status", status));
    }

    public void showForegroundNotification() {
        NotificationManager manager = getSystemService(NotificationManager.class);
        // Re-creating an existing channel changes at most its name, so repeated calls keep a
        // single channel.
        manager.createNotificationChannel(new NotificationChannel("vpn", getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        // Needs VpnConnection.instance set, since its stats supply the text; startForeground needs
        // a non-zero id.
        startForeground(1, new Notification.Builder(this, "vpn")
                .setSmallIcon(android.R.drawable.ic_lock_lock)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(VpnConnection.instance.stats.serverAddress)
                .build());
    }

    public void stopVpn() {
        started = false;
        connected = false;
        // Set before sendStatus so status() already yields disconnected for the broadcast.
        VpnConnection.instance.stats.state = 1;
        sendStatus();
        stopSelf();
    }
}
