/*
 * Robolectric tests that drive the login and main screens end to end against the servers that
 * Host.startServers brings up, with accounts added through AccountServer.addAccount. They cover
 * saved and fresh logins, each refusal message, a connect that saves the chosen server and sends
 * ACTION_CONNECT, a refused connect, and logout. Robolectric gives each test fresh default
 * preferences, and tests that need saved values write them with commit first.
 */
package com.goldendolphinapp.vclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import server.AccountServer;

/** The login and main screens, from the launcher on. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        Host.startServers();
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    MainActivity main(Intent intent) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Robolectric only records startService calls, so the service is built and created here,
        // which sets VpnService.instance.
        Host.service = Robolectric.buildService(VpnService.class).create();
        return activity;
    }

    @Test
    public void launcherOpensTheLoginScreen() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(activity.pinText.isShown());
        // The bar is expected to stay hidden until a login begins.
        assertEquals(View.GONE, activity.progressBar.getVisibility());
    }

    @Test
    public void savedLoginGoesStraightToTheMainScreen() {
        // commit writes synchronously, so the flag is in place before onCreate reads it.
        prefs.edit().putBoolean("IS_LOGGED_IN", true).commit();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loginWithAnAddedAccountOpensTheMainScreen() throws Exception {
        AccountServer.addAccount("1111", "2027-01-31", "vip");
        LoginActivity activity = Host.login("1111");
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(prefs.getBoolean("IS_LOGGED_IN", false));
        assertEquals("2027-01-31", prefs.getString("EXPIRE_DATE", null));
        assertEquals("vip", prefs.getString("NETWORK_TYPE", null));
        // USER_PIN is also expected to be saved, which MainActivity.connect later sends.
        assertEquals("1111", prefs.getString("USER_PIN", null));
    }

    @Test
    public void loginRefusals() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.loginButton).performClick();
        assertEquals("Please enter your PIN.", activity.pinText.getError().toString());
        // login returns on the empty PIN before it shows the progress bar.
        assertEquals(View.GONE, activity.progressBar.getVisibility());

        // 2222 was never added, so the server's own message reaches the toast and no login is
        // saved.
        Host.login("2222");
        assertEquals("Your account is not enabled.", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.contains("IS_LOGGED_IN"));

        Host.setServerList(null);
        // Clearing the toasts makes sure the message checked comes from this attempt.
        ShadowToast.reset();
        Host.login("2222");
        // MainActivity.connect shows the same text when the server list has no URL.
        assertEquals("Does not exist any active Server.", ShadowToast.getTextOfLatestToast());

        Host.setServerList("http://127.0.0.1:1/");
        ShadowToast.reset();
        Host.login("2222");
        // A server list pointing at port 1 on the local host is expected to make the request fail.
        assertEquals("Login Failed. Please try again later.", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.contains("IS_LOGGED_IN"));
    }

    @Test
    public void connectSavesTheServerAndAsksVpnServiceToConnect() throws Exception {
        AccountServer.addAccount("3333", "2027-02-28", "standard");
        Intent next = shadowOf(Host.login("3333")).getNextStartedActivity();
        MainActivity activity = main(next);
        // setStatus("connecting") runs before the fetch, so the text and the bar change within the
        // click.
        activity.connectButton.performClick();
        assertEquals("connecting", Host.text(activity.statusText));
        assertEquals(View.VISIBLE, activity.progressBar.getVisibility());

        // The server settings are saved later, so the test waits for host.name to appear.
        Host.await(() -> prefs.contains("host.name"));
        assertEquals("Expire date:\n2027-02-28", Host.text(activity.dateText));
        // host.name and host.port together must match the VPN server that Host started.
        assertEquals(Host.vpnServer.address(), prefs.getString("host.name", null) + ":" + prefs.getInt("host.port", 0));
        assertEquals("3333", prefs.getString("user.name", null));
        assertEquals("YOUR_API_KEY", prefs.getString("user.pass", null));
        assertEquals(activity.getPackageName(), prefs.getString("app.name", null));
        assertEquals("standard", prefs.getString("host.typex", null));
        Intent command;
        // MainActivity.onCreate's plain startService has no action, so the loop skips it to reach
        // the command that has one.
        do {
            command = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (command.getAction() == null);
        assertEquals(VpnService.ACTION_CONNECT, command.getAction());

        // PostLoginTask sets the status from the connection, which nothing has started here.
        Host.await(() -> activity.status.equals("disconnected"));
    }

    @Test
    public void connectRefusals() throws Exception {
        prefs.edit().putString("USER_PIN", "4444").commit();
        MainActivity activity = main(null);
        activity.connectButton.performClick();
        // 4444 has no account; its message replaces "connecting" in statusText, and
        // setStatus("disconnected") then leaves it there.
        Host.await(() -> activity.status.equals("disconnected"));
        assertEquals("Your account is not enabled.", Host.text(activity.statusText));

        Host.setServerList("http://127.0.0.1:1/");
        activity.connectButton.performClick();
        Host.await(() -> activity.status.equals("disconnected"));
        // This time statusText still showed "connecting", equal to the previous status, so
        // setStatus overwrites it with disconnected.
        assertEquals("disconnected", Host.text(activity.statusText));
        assertEquals("Login Failed. Please try again later.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logoutClearsTheLoginAndReturnsToTheLoginScreen() {
        // commit makes all three keys present before the screen is built.
        prefs.edit().putBoolean("IS_LOGGED_IN", true).putString("EXPIRE_DATE", "x").putString("NETWORK_TYPE", "y").commit();
        MainActivity activity = main(null);
        activity.findViewById(R.id.logoutButton).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the dialog's click and any posted work finish before the checks.
        ShadowLooper.idleMainLooper();
        assertFalse(prefs.contains("IS_LOGGED_IN") || prefs.contains("EXPIRE_DATE") || prefs.contains("NETWORK_TYPE"));
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
