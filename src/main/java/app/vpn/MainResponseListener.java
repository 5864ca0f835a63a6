/*
 * Handles the reply to the main request. It decodes a double-Base64 JSON reply, and for an enabled
 * account it shows the expiry date, stores the VPN host, port and credentials in preferences, then
 * requests VPN permission. A disabled account or any failure leaves the status disconnected. The
 * stored keys host.name, host.port, user.name, user.pass, app.name and host.typex are read back
 * later from the same preferences.
 */
package app.vpn;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;
import android.view.View;

import com.goldendolphinapp.vclient.MainActivity;
import com.goldendolphinapp.vclient.R;
import com.goldendolphinapp.vclient.VpnService;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Objects;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONObject;

public final class MainResponseListener implements b.a.a.p.b_2 {

    public final MainActivity activity;

    public MainResponseListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void a(Object response) {
        String body = (String) response;

        try {
            activity.progressBar.setVisibility(View.GONE);

            // Response is Base64 of a padded Base64 string holding a JSON array
            byte[] decoded = Base64.decode(body.trim(), Base64.DEFAULT);
            String decodedResult = new String(decoded, StandardCharsets.UTF_8);
            // This drops the first five and the last seven characters of the outer decoded text
            // before the second decode. A shorter text throws, and the catch below sets the status
            // to disconnected.
            byte[] doubleDecoded = Base64.decode(decodedResult.substring(5, decodedResult.length() - 7), Base64.DEFAULT);
            String jsonStr = new String(doubleDecoded, StandardCharsets.UTF_8);
            // Only the first object in the array is used. An empty array throws here.
            JSONObject obj = (new JSONArray(jsonStr)).getJSONObject(0);
            boolean status = obj.getBoolean("status");
            int isEnabled = obj.getInt("user_enable");
            // Both checks must pass: user_enable must be 1 and status must be true. Otherwise the
            // server's message is shown instead.
            if (isEnabled == 1 && status) {
                // PostLoginTask runs once, 5000 ms later, on the Timer's own thread rather than
                // the UI thread.
                new Timer().schedule(activity.new PostLoginTask(null), 5000);

                JSONObject data = obj.getJSONObject("data");
                data.getString("user_start_date");
                String expiryDate = data.getString("user_end_date");

                JSONObject server_list_json = data.getJSONObject("serverlist");
                JSONObject server_name_json = server_list_json.getJSONObject("server_name");
                String remote_server = server_name_json.getString("ip");

                activity.dateText.setText(String.format("%s\n%s", activity.getString(R.string.text_expire), expiryDate));

                // With no running service this throws a NullPointerException. The catch then
                // leaves the status disconnected, and nothing is saved.
                Objects.requireNonNull(VpnService.instance);
                // The ip value is parsed as a URL so that it may carry a port. Example: host:9000
                // keeps port 9000, while a bare host has getPort return -1, so 8000 is used.
                URL url = new URL("https://" + remote_server);
                String remoteHostName = url.getHost();
                int port = url.getPort();
                if (port < 1) {
                    port = 8000;
                }
                // USER_PIN is stored by ServerUrlListener before login. It is empty if it was
                // never stored.
                String user_name = activity.prefs.getString("USER_PIN", "");
                String password = activity.apiKey;

                activity.prefs.edit()
                    .putString("host.name", remoteHostName)
                    .putInt("host.port", port)
                    .putString("user.name", user_name)
                    .putString("user.pass", password)
                    .putString("app.name", activity.getPackageName())
                    .putString("host.typex", activity.serverChoice)
                    .apply();

                // prepare returns an Intent only while VPN permission has not yet been granted.
                // Otherwise onActivityResult is called directly with request code 0 and RESULT_OK,
                // so both paths continue the same way.
                Intent intent = android.net.VpnService.prepare(activity);
                if (intent != null) {
                    activity.startActivityForResult(intent, 0);
                } else {
                    activity.onActivityResult(0, Activity.RESULT_OK, null);
                }
            } else {
                String message = obj.getString("message");
                activity.statusText.setText(message);
                activity.setStatus("disconnected");
            }
        } catch (Exception e) {
            e.printStackTrace();
            activity.setStatus("disconnected");
        }
    }
}
