/*
 * Turns VpnConnection's cumulative byte counters into smoothed download and upload rates in kb/s.
 * The previous counters and rates are kept on the activity between runs.
 */
package app.vpn;

import com.goldendolphinapp.vclient.MainActivity;

public class TrafficUpdater implements Runnable {
    public final MainActivity activity;

    public TrafficUpdater(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        long received = VpnConnection.instance.stats.bytesOut;
        long sent = VpnConnection.instance.stats.bytesIn;
        // Smoothed rate in bits: half the previous value plus half the new delta
        this.activity.downloadRate = (long) (this.activity.downloadRate * 0.5 + 0.5 * (received - this.activity.lastReceived) * 8L);
        this.activity.uploadRate = (long) (this.activity.uploadRate * 0.5 + 0.5 * (sent - this.activity.lastSent) * 8L);
        // A counter that drops below its last value would make the rate negative, so the rate is
        // clamped to zero.
        if (this.activity.downloadRate < 0L) {
            this.activity.downloadRate = 0L;
        }
        if (this.activity.uploadRate < 0L) {
            this.activity.uploadRate = 0L;
        }
        this.activity.downloadText.setText(new StringBuilder("DOWNLOAD\r\n")
                .append(String.valueOf((int) (this.activity.downloadRate / 1000L))).append(" kb/s").toString());
        this.activity.uploadText.setText(new StringBuilder("UPLOAD\r\n")
                .append(String.valueOf((int) (this.activity.uploadRate / 1000L))).append(" kb/s").toString());
        // The counters are stored last, so the next run measures only the bytes counted since this
        // one.
        this.activity.lastReceived = received;
        this.activity.lastSent = sent;
    }
}
