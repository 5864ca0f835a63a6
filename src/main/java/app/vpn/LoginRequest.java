/*
 * Builds a login request from the method, URL, listeners and username, all handed to the
 * superclass. It keeps the activity and the username so that the parameters can be built later.
 */
package app.vpn;

import android.provider.Settings;
import android.text.TextUtils;

import com.goldendolphinapp.vclient.LoginActivity;
import com.goldendolphinapp.vclient.R;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class LoginRequest extends b.a.a.t.i {
    public final LoginActivity activity;
    public final String username;

    public LoginRequest(final LoginActivity activity,
                 final int method,
                 final String url,
                 final b.a.a.p.b_2 listener,
                 final b.a.a.p.a_2 errorListener,
                 final String username) {
        super(method, url, listener, errorListener);
        this.activity = activity;
        this.username = username;
    }

    /**
     * The parameter map is built fresh on each call. It holds the app id from resources, the
     * username, a fixed password, and the device's Android ID as pkey.
     */
    @Override
    public Map<String, String> n() {
        String android_id = Settings.Secure.getString(
                activity.getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID
        );

        // If ANDROID_ID comes back null or empty, a new random UUID stands in. In that case pkey
        // differs every time this method runs.
        if (TextUtils.isEmpty(android_id)) {
            android_id = UUID.randomUUID().toString();
        }

        HashMap<String, String> params = new HashMap<>();

        params.put("app", activity.getString(R.string.app_id));
        params.put("username", username);
        params.put("password", "YOUR_LOGIN_PASSWORD");
        params.put("pkey", android_id);
        return params;
    }
}
