package app.vpn;

import com.goldendolphinapp.vclient.MainActivity;

public class TrafficUpdater implements Runnable {
    public final MainActivity activity;

    public TrafficUpdater(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        long resceived = VpnConnection.instance.stats.bytesOut;
        long sent = VpnConnection.instance.stats.bytesIn;
        MainActivity mainActivity = this.activity;
        // Smoothed rate in bits: half the previous value plus half the new delta
        mainActivity.uploadBytes = (long) ((double) mainActivity.uploadBytes * (double) 0.5F + (double) 0.5F * (double) (resceived - mainActivity.connectionStart) * (double) 8L);
        mainActivity.downloadBytes = (long) ((double) mainActivity.downloadBytes * (double) 0.5F + (double) 0.5F * (double) (sent - mainActivity.lastUpdate) * (double) 8L);
        if (this.activity.uploadBytes < 0L) {
            this.activity.uploadBytes = 0L;
        }
        if (this.activity.downloadBytes < 0L) {
            this.activity.downloadBytes = 0L;
        }
        mainActivity.downloadText.setText(new StringBuilder("DOWNLOAD\r\n")
                .append(String.valueOf((int) (this.activity.uploadBytes / 1000L))).append(" kb/s").toString());
        this.activity.uploadText.setText(new StringBuilder("UPLOAD\r\n")
                .append(String.valueOf((int) (this.activity.downloadBytes / 1000L))).append(" kb/s").toString());
        mainActivity = this.activity;
        mainActivity.connectionStart = resceived;
        mainActivity.lastUpdate = sent;
    }
}
