/*
 * Used as the login request's error listener. It logs the error, hides the login progress bar and
 * shows a short login-failed toast.
 */
package app.vpn;

import android.view.View;
import android.widget.Toast;

import b.a.a.r;

import com.goldendolphinapp.vclient.LoginActivity;

public final class LoginErrorListener implements b.a.a.p.a_2 {

    public final LoginActivity activity;

    public LoginErrorListener(LoginActivity activity) {
        this.activity = activity;
    }

    /**
     * Only the UI is reset here. No retry is made, so the user must start the login again.
     */
    @Override
    public final void a(r error) {
        error.printStackTrace();
        this.activity.progressBar.setVisibility(View.GONE);
        Toast.makeText(this.activity, "Login Failed. Please try again later.", Toast.LENGTH_SHORT).show();
    }
}
