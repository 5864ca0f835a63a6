/*
 * Pairs a service with its connecting thread; configureTunnel casts the connection handle to this
 * type.
 */
package app.vpn;

import com.goldendolphinapp.vclient.VpnService;

public final class ThreadHandle implements VpnConnection.Handle {
  public final VpnService service;
  public final Thread thread;

  public ThreadHandle(VpnService service, Thread thread) {
    this.service = service;
    this.thread = thread;
  }
}
