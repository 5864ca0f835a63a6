/*
 * Shows the VPN state and drives connect and disconnect. setStatus keeps the status word, the
 * button label, the progress bar and a once-a-second ticker in step. States come from VpnService's
 * ACTION_STATUS broadcast, from VpnService.status() at start-up, and from connect, which fetches
 * the server list, picks a random URL and builds a POST MainRequest carrying the saved PIN;
 * onActivityResult then asks VpnService to connect or falls back to disconnected.
 */
package com.goldendolphinapp.vclient;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import app.vpn.DurationUpdater;
import app.vpn.LogoutClickListener;
import app.vpn.MainErrorListener;
import app.vpn.MainRequest;
import app.vpn.MainResponseListener;
import app.vpn.TrafficUpdater;

import b.c.c.j.DocumentService;

import com.android.volley.Request;

import java.util.List;
import java.util.Random;
import java.util.TimerTask;

public class MainActivity extends Activity {

    public TextView durationText;
    public TextView downloadText;
    public TextView uploadText;
    public TextView dateText;
    public TextView statusText;
    public ProgressBar progressBar;
    public Button connectButton;
    public SharedPreferences prefs;
    public String serverChoice;
    public String apiKey;
    /**
     * Starts as disconnected so the first button press connects; setStatus replaces it.
     */
    public String status = "disconnected";
    /**
     * These four counters are zeroed by setStatus on every disconnect.
     */
    public long downloadRate;
    public long uploadRate;
    public long lastReceived;
    public long lastSent;

    /**
     * Bound to the main looper so the ticker runs on the UI thread and may touch views.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /** Updates DURATION and the rates once a second while connected. */
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            new DurationUpdater(MainActivity.this).run();
            new TrafficUpdater(MainActivity.this).run();
            // Reposts itself each second; setStatus removes it on every state change, so only one
            // chain runs at a time.
            handler.postDelayed(this, 1000);
        }
    };

    private final BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setStatus(intent.getStringExtra("status"));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        statusText = findViewById(R.id.statusText);
        dateText = findViewById(R.id.dateText);
        durationText = findViewById(R.id.durationText);
        downloadText = findViewById(R.id.downloadText);
        uploadText = findViewById(R.id.uploadText);
        progressBar = findViewById(R.id.progressBar);
        connectButton = findViewById(R.id.connectButton);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        serverChoice = prefs.getString("NETWORK_TYPE", "");
        apiKey = getString(R.string.api_key);
        dateText.setText(String.format("%s\n%s", getString(R.string.text_expire), prefs.getString("EXPIRE_DATE", "")));
        connectButton.setOnClickListener(v -> {
            // Any other state, connecting included, makes the button ask the service to
            // disconnect.
            if (status.equals("disconnected")) {
                connect();
            } else {
                startService(new Intent(this, VpnService.class).setAction(VpnService.ACTION_DISCONNECT));
            }
        });
        findViewById(R.id.logoutButton).setOnClickListener(v -> new AlertDialog.Builder(this)
                .setMessage(R.string.text_logout_confirm)
                .setPositiveButton(android.R.string.yes, new LogoutClickListener(this))
                .setNegativeButton(android.R.string.no, null)
                .show());
        // The receiver is registered before the service starts so no status broadcast is missed;
        // startService without an action only makes sure the service exists, since onStartCommand
        // acts on neither branch for a null action.
        registerReceiver(statusReceiver, new IntentFilter(VpnService.ACTION_STATUS));
        startService(new Intent(this, VpnService.class));
        // Reads the current state directly, to cover a connection that was already running before
        // the receiver existed.
        setStatus(VpnService.status());
    }

    @Override
    protected void onDestroy() {
        // Both are undone here so the receiver is not leaked and the ticker stops touching a
        // destroyed screen.
        unregisterReceiver(statusReceiver);
        handler.removeCallbacks(ticker);
        super.onDestroy();
    }

    public void connect() {
        // Set before the fetch so the button label and the progress bar change at once.
        setStatus("connecting");
        DocumentService.get(LoginActivity.SERVER_LIST, (response, error) -> {
            b.c.c.j.e document = (b.c.c.j.e) response;
            // An error, a null c, a missing db entry or an empty list all end the attempt as
            // disconnected with a toast.
            List<String> urls = (error != null || document.c == null) ? null : (List<String>) document.a().get("db");
            if (urls == null || urls.isEmpty()) {
                setStatus("disconnected");
                Toast.makeText(this, "Does not exist any active Server.", Toast.LENGTH_SHORT).show();
                return;
            }
            // nextInt(size) gives an index from 0 to size minus 1, so with three URLs each is
            // picked one time in three.
            String url = urls.get(new Random().nextInt(urls.size())).trim();
            MainRequest request = new MainRequest(this, Request.Method.POST, url, new MainResponseListener(this), new MainErrorListener(this), prefs.getString("USER_PIN", ""));
            request.j = false;
            b.a.a.t.j.a(this).a(request);
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result but RESULT_OK, such as a cancel, resets the screen to disconnected.
        if (resultCode == RESULT_OK) {
            startService(new Intent(this, VpnService.class).setAction(VpnService.ACTION_CONNECT));
        } else {
            setStatus("disconnected");
        }
    }

    public void setStatus(String status) {
        boolean disconnected = status.equals("disconnected");
        // A server's message in statusText stays when the attempt it answered ends.
        if (!disconnected || statusText.getText().toString().equals(this.status)) {
            statusText.setText(status);
        }
        this.status = status;
        connectButton.setText(disconnected ? R.string.text_connect : R.string.text_disconnect);
        progressBar.setVisibility(status.equals("connecting") ? View.VISIBLE : View.GONE);
        // Removing first keeps a repeated connected from starting a second ticker chain.
        handler.removeCallbacks(ticker);
        if (status.equals("connected")) {
            handler.post(ticker);
        } else if (disconnected) {
            downloadRate = uploadRate = lastReceived = lastSent = 0;
            durationText.setText("DURATION\r\n00:00:00");
            downloadText.setText("DOWNLOAD\r\n0 kb/s");
            uploadText.setText("UPLOAD\r\n0 kb/s");
        }
    }

    /** Sets the status from the connection's state once the server's answer has been acted on. */
    public class PostLoginTask extends TimerTask {

        public PostLoginTask(Object unused) {
        }

        @Override
        public void run() {
            // TimerTask runs on the timer's own thread, so the view updates in setStatus are
            // posted to the UI thread.
            runOnUiThread(() -> setStatus(VpnService.status()));
        }
    }
}
