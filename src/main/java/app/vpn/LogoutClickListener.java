/*
 * Logs the user out from a dialog. It clears the stored login flag, expiry date and network type,
 * then opens LoginActivity and finishes MainActivity.
 */
package app.vpn;

import android.content.DialogInterface;
import android.content.Intent;

import com.goldendolphinapp.vclient.LoginActivity;
import com.goldendolphinapp.vclient.MainActivity;

public class LogoutClickListener implements DialogInterface.OnClickListener {

    public final MainActivity activity;

    public LogoutClickListener(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * The which argument is ignored, so any dialog button that has this listener attached triggers
     * the logout.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Each key is removed in its own editor. Because apply changes the in-memory preferences
        // at once, the keys are gone before LoginActivity starts.
        this.activity.prefs.edit().remove("IS_LOGGED_IN").apply();
        this.activity.prefs.edit().remove("EXPIRE_DATE").apply();
        this.activity.prefs.edit().remove("NETWORK_TYPE").apply();
        this.activity.startActivity(new Intent(this.activity, LoginActivity.class));
        this.activity.finish();
    }
}
