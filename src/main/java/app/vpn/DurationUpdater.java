/*
 * Shows the time elapsed since the VPN service connected, as days plus hours, minutes and seconds,
 * in the activity's duration text.
 */
package app.vpn;

import com.goldendolphinapp.vclient.MainActivity;
import com.goldendolphinapp.vclient.VpnService;

public class DurationUpdater implements Runnable {
    public final MainActivity activity;

    public DurationUpdater(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        VpnService service = VpnService.instance;
        // This gives whole seconds since connectTime. VpnService.instance is read with no null
        // check, so the service must exist whenever this runs.
        long diff = (System.currentTimeMillis() - service.connectTime) / 1000L;
        int days = (int) (diff / 86400L);
        diff %= 86400L;
        String dateString = "";
        if (days > 0) {
            dateString = dateString + days + "d ";
        }
        // Example: 93784 seconds gives one day with a remainder of 7384, and the text is shown as
        // 1d 02:03:04.
        dateString = new StringBuilder(dateString).append(String.format("%02d:%02d:%02d", diff / 3600L, diff / 60L % 60L, diff % 60L)).toString();
        activity.durationText.setText("DURATION\r\n" + dateString);
    }
}
