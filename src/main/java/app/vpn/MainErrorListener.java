package app.vpn;

import android.widget.Toast;

import b.a.a.r;

import com.goldendolphinapp.vclient.MainActivity;

public final class MainErrorListener implements b.a.a.p.a_2 {

    public final MainActivity activity;

    public MainErrorListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void a(r error) {
        error.printStackTrace();
        this.activity.progressBar.setVisibility(8);
        activity.setStatus("disconnected");
        Toast.makeText(this.activity, "Login Failed. Please try again later.", 0).show();
    }
}
