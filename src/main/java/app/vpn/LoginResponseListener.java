package app.vpn;

import android.widget.Toast;

import com.goldendolphinapp.vclient.LoginActivity;

public final class LoginResponseListener implements b.a.a.p.b_2 {

    public final LoginActivity activity;

    public LoginResponseListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void a(Object response) {
        LoginActivity loginActivity = this.activity;
        String body = (String) response;
        loginActivity.progressBar.setVisibility(8);
        try {
            loginActivity.handleResponse(body);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(loginActivity, "Login Failed. Please try again later.", 0).show();
        }
    }
}
