/*
 * Prepares and drives what the Robolectric tests run in. startServers launches VpnServer and
 * AccountServer on the first call only and keeps them in static fields. It then republishes the
 * account server as the server list and marks VPN consent as given. Robolectric only records the
 * services the app starts, so tests call startServices, often inside an await condition, to build
 * VpnService and deliver each queued intent.
 */
package com.goldendolphinapp.vclient;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import b.c.c.j.DocumentService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;

import server.AccountServer;
import server.VpnServer;

/** Plays the host's part under Robolectric: the stand-in servers, the started service, the wait. */
final class Host {

    /**
     * Read by VpnServer; TunnelTest checks each token against what the tunnel builder receives.
     */
    static final String SETTINGS = "m,1400 a,10.8.0.2,32 r,0.0.0.0,0 d,10.8.0.1 s,vpn.lan k,3";
    static VpnServer vpnServer;
    static String accountServer;
    static ServiceController<VpnService> service;

    /** Starts the stand-in servers once and points the server-list document at the account server. */
    static void startServers() throws IOException {
        if (vpnServer == null) {
            vpnServer = new VpnServer(SETTINGS);
            AccountServer.vpnServer = vpnServer.address();
            accountServer = AccountServer.start();
        }
        setServerList(accountServer);
        // Forgets the previous test's controller, so startServices builds a fresh VpnService for
        // this test.
        service = null;
        // The user has consented to the VPN already.
        ShadowVpnService.setPrepareResult(null);
    }

    /**
     * A null url deletes the document, because DocumentService.set removes on null; otherwise db
     * holds a mutable list with the one url.
     */
    static void setServerList(String url) {
        DocumentService.set(LoginActivity.SERVER_LIST, (url == null) ? null : Map.of("db", new ArrayList<>(List.of(url))));
    }

    /** Creates VpnService when the app starts it and hands it each command. */
    static void startServices() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            // A new instance is built for the first command and after the current one has stopped
            // itself; every command goes in with start id 1.
            if (service == null || shadowOf(service.get()).isStoppedBySelf()) {
                service = Robolectric.buildService(VpnService.class).create();
            }
            service.withIntent(intent).startCommand(0, 1);
        }
    }

    /** Runs the main looper, in step with the clock, until the condition holds. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before each step, so one that already holds returns at once.
        // Each step advances the main looper 100 ms and runs what falls due, then sleeps 100 ms of
        // real time for work on other threads; 300 steps allow about 30 seconds.
        for (int i = 0; !condition.getAsBoolean(); i++) {
            assertTrue("timed out", i < 300);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
    }

    static LoginActivity login(String pin) throws InterruptedException {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.pinText.setText(pin);
        activity.findViewById(R.id.loginButton).performClick();
        // Ends when the activity finishes or when any toast shows, so callers must check which of
        // the two happened.
        await(() -> activity.isFinishing() || ShadowToast.getLatestToast() != null);
        return activity;
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** What the screen shows, a view a line. */
    static String screen(View view) {
        // Depth first in child order; a group prints nothing itself, and its own visibility is not
        // checked.
        if (view instanceof ViewGroup) {
            StringBuilder lines = new StringBuilder();
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                lines.append(screen(((ViewGroup) view).getChildAt(i)));
            }
            return lines.toString();
        }
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        String name = view.getClass().getSimpleName();
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Empty text prints the hint in parentheses: a TextView with empty text and hint Pin
            // gives TextView: (Pin), and a null hint gives (null).
            return name + ": " + (text.getText().length() > 0 ? text.getText() : "(" + text.getHint() + ")") + "\n";
        }
        return name + "\n";
    }
}
