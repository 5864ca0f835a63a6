/*
 * Success callback for the login request. It casts the response to a String, hides the progress
 * bar, and passes the body to LoginActivity.handleResponse.
 */
package app.vpn;

import android.view.View;
import android.widget.Toast;

import com.goldendolphinapp.vclient.LoginActivity;

public final class LoginResponseListener implements b.a.a.p.b_2 {

    public final LoginActivity activity;

    public LoginResponseListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void a(Object response) {
        String body = (String) response;
        this.activity.progressBar.setVisibility(View.GONE);
        // Any exception thrown by handleResponse is logged and shown as a failed login, so the
        // activity stays on the login screen.
        try {
            this.activity.handleResponse(body);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this.activity, "Login Failed. Please try again later.", Toast.LENGTH_SHORT).show();
        }
    }
}
