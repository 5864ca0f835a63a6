package app.vpn;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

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
    public void a(Object response, b.c.c.j.g xGoogoError) {
        b.c.c.j.e firebaseRemoteConfig = (b.c.c.j.e) response;
        activity.progressBar.setVisibility(View.GONE);
        if (xGoogoError == null) {
            if (firebaseRemoteConfig != null && (firebaseRemoteConfig.c != null)) {
                ArrayList<String> serverUrlList = (ArrayList<String>) firebaseRemoteConfig.a().get("db");

                if (serverUrlList != null && serverUrlList.size() > 0) {
                    int index;
                    if (serverUrlList.size() > 1) {
                        Random random = new Random();
                        index = random.nextInt(serverUrlList.size());
                    } else {
                        index = 0;
                    }

                    String serverUrl = serverUrlList.get(index).trim();
                    if (!TextUtils.isEmpty(serverUrl)) {
                        Log.e("SERVER_URL + Index", index + serverUrl);
                        LoginActivity loginActivity = this.activity;
                        String userPin = this.pin;
                        loginActivity.prefs.edit().putString("USER_PIN", userPin).apply();
                        loginActivity.progressBar.setVisibility(View.VISIBLE);
                        LoginRequest loginRequest = new LoginRequest(
                                loginActivity,
                                1,
                                serverUrl,
                                new LoginResponseListener(loginActivity),
                                new LoginErrorListener(loginActivity),
                                userPin
                        );
                        loginRequest.j = false;
                        b.a.a.t.j.a(loginActivity).a(loginRequest);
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
