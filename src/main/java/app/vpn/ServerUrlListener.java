/*
 * Receives the result of a lookup for login server URLs. On success it reads the db list, picks
 * one entry at random, saves the PIN, and queues a POST LoginRequest to that URL with the login
 * listeners. Errors and a missing response are reported with a toast.
 */
package app.vpn;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Request;
import com.goldendolphinapp.vclient.LoginActivity;

import java.util.ArrayList;
import java.util.Random;

public class ServerUrlListener implements b.c.c.j.f {

    public final LoginActivity activity;
    public final String pin;

    public ServerUrlListener(LoginActivity activity, String pin) {
        this.activity = activity;
        this.pin = pin;
    }

    @Override
    public void a(Object response, b.c.c.j.g error) {
        b.c.c.j.e snapshot = (b.c.c.j.e) response;
        // Hiding the bar first means every branch ends with it hidden, except the request branch,
        // which shows it again.
        activity.progressBar.setVisibility(View.GONE);
        if (error == null) {
            if (snapshot != null && (snapshot.c != null)) {
                ArrayList<String> serverUrlList = (ArrayList<String>) snapshot.a().get("db");

                // A missing or empty db list falls through silently, with no toast and no request.
                if (serverUrlList != null && serverUrlList.size() > 0) {
                    int index;
                    // With three entries, nextInt(3) gives 0, 1 or 2. A single entry skips Random
                    // and uses index 0.
                    if (serverUrlList.size() > 1) {
                        index = new Random().nextInt(serverUrlList.size());
                    } else {
                        index = 0;
                    }

                    String serverUrl = serverUrlList.get(index).trim();
                    // An entry that is blank after trimming is not sent, and a failure toast is
                    // shown instead.
                    if (!TextUtils.isEmpty(serverUrl)) {
                        Log.e("SERVER_URL + Index", index + serverUrl);
                        // The PIN is saved before the request goes out, so that
                        // MainResponseListener can later read it back as USER_PIN.
                        activity.prefs.edit().putString("USER_PIN", pin).apply();
                        activity.progressBar.setVisibility(View.VISIBLE);
                        LoginRequest loginRequest = new LoginRequest(
                                activity,
                                Request.Method.POST,
                                serverUrl,
                                new LoginResponseListener(activity),
                                new LoginErrorListener(activity),
                                pin
                        );
                        loginRequest.j = false;
                        b.a.a.t.j.a(activity).a(loginRequest);
                    } else {
                        Toast.makeText(this.activity, "Server url update Failed.", Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                Toast.makeText(this.activity, "Does not exist any active Server.", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this.activity, "Server url update Failed.", Toast.LENGTH_SHORT).show();
        }
    }
}
