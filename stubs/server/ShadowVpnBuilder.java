package server;

import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Stand-in for the OS side of VpnService.Builder, which can't run on a JVM: records what the app
 * sets, and establish() opens a temporary file as the tunnel device. What the tunnel receives is
 * written to the file; what a run appends to it is read as packets leaving the device.
 */
@Implements(VpnService.Builder.class)
public class ShadowVpnBuilder {

    /** The builder that established the latest tunnel. */
    public static volatile ShadowVpnBuilder last;

    @RealObject
    private VpnService.Builder builder;

    public int mtu;
    public String session;
    public final List<String> addresses = new ArrayList<>();
    public final List<String> routes = new ArrayList<>();
    public final List<String> dnsServers = new ArrayList<>();
    public final List<String> searchDomains = new ArrayList<>();
    public File device;

    @Implementation
    protected VpnService.Builder setMtu(int mtu) {
        // Android, unlike this, throws IllegalArgumentException for an MTU below 1.
        this.mtu = mtu;
        return builder;
    }

    @Implementation
    protected VpnService.Builder addAddress(String address, int prefixLength) {
        // Unchecked here and in addRoute, unlike Android, which throws on a bad address or prefix.
        addresses.add(address + "/" + prefixLength);
        return builder;
    }

    @Implementation
    protected VpnService.Builder addRoute(String address, int prefixLength) {
        routes.add(address + "/" + prefixLength);
        return builder;
    }

    @Implementation
    protected VpnService.Builder addDnsServer(String address) {
        dnsServers.add(address);
        return builder;
    }

    @Implementation
    protected VpnService.Builder addSearchDomain(String domain) {
        searchDomains.add(domain);
        return builder;
    }

    @Implementation
    protected VpnService.Builder setSession(String session) {
        this.session = session;
        return builder;
    }

    @Implementation
    protected ParcelFileDescriptor establish() throws IOException {
        // Never null here; Android gives null when the app isn't prepared.
        device = File.createTempFile("tun", null);
        device.deleteOnExit();
        last = this;
        return ParcelFileDescriptor.open(device, ParcelFileDescriptor.MODE_READ_WRITE);
    }
}
