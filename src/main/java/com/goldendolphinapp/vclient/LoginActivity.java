/*
 * Signs the user in by PIN and hands over to MainActivity. A saved IS_LOGGED_IN flag skips the
 * form at once; otherwise login checks that the PIN is not blank and passes SERVER_LIST and a
 * ServerUrlListener holding this activity and the PIN to DocumentService.get. handleResponse
 * unwraps a login reply and, when the account is active, stores its expiry date and network type
 * before switching screens, or else shows the server's message. MainActivity.connect reads the
 * same SERVER_LIST.
 */
package com.goldendolphinapp.vclient;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import app.vpn.ServerUrlListener;

import b.c.c.j.DocumentService;

import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginActivity extends Activity {

    /** Path of the server-list document in the document service. */
    public static final String SERVER_LIST = "config/servers";

    public ProgressBar progressBar;
    public SharedPreferences prefs;
    public EditText pinText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Returning before setContentView leaves progressBar and pinText null on this path.
        if (prefs.getBoolean("IS_LOGGED_IN", false)) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_login);
        progressBar = findViewById(R.id.progressBar);
        pinText = findViewById(R.id.pinText);
        findViewById(R.id.loginButton).setOnClickListener(v -> login());
    }

    public void login() {
        String pin = pinText.getText().toString().trim();
        if (pin.isEmpty()) {
            pinText.setError(getString(R.string.text_pin_empty));
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        DocumentService.get(SERVER_LIST, new ServerUrlListener(this, pin));
    }

    public void handleResponse(String body) throws Exception {
        // Response is Base64 of a padded Base64 string holding a JSON array
        String decoded = new String(Base64.decode(body.trim(), Base64.DEFAULT), StandardCharsets.UTF_8);
        // Drops 5 leading and 7 trailing characters before the second decode: a 20-character first
        // result keeps characters 5 to 12.
        String jsonStr = new String(Base64.decode(decoded.substring(5, decoded.length() - 7), Base64.DEFAULT), StandardCharsets.UTF_8);
        JSONObject obj = new JSONArray(jsonStr).getJSONObject(0);
        // Both checks must hold; a missing key, an empty array or a badly formed layer throws out
        // to the caller instead.
        if (obj.getBoolean("status") && obj.getInt("user_enable") == 1) {
            JSONObject data = obj.getJSONObject("data");
            // apply updates the in-memory preferences at once, so MainActivity, started next,
            // already reads the new EXPIRE_DATE and NETWORK_TYPE.
            prefs.edit()
                .putBoolean("IS_LOGGED_IN", true)
                .putString("EXPIRE_DATE", data.getString("user_end_date"))
                .putString("NETWORK_TYPE", data.getString("network_type"))
                .apply();
            startActivity(new Intent(this, MainActivity.class));
            finish();
        } else {
            Toast.makeText(this, obj.getString("message"), Toast.LENGTH_LONG).show();
        }
    }
}
