/*
 * Runs one VPN session: run opens a TLS socket to host and port, performHandshake sends a CONNECT
 * request and reads back tunnel settings, and configureTunnel builds and establishes the interface
 * from them. Three worker threads then move traffic using this object's shared streams, stats and
 * cipher. When they all end, every resource is closed and the service is stopped. The static
 * instance holds the most recently constructed connection.
 */
package app.vpn;

import android.app.PendingIntent;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.goldendolphinapp.vclient.VpnService;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.Random;
import java.util.concurrent.locks.ReentrantLock;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/** Configures an SSL session and a VPN from a service.
 */
public class VpnConnection implements Runnable
{
  public interface Handle {}
  static public VpnConnection instance;

  /** Connection state and traffic counters. */
  public class Stats
  {
    // 1: idle, 2: connecting, 3: connected
    public volatile int state = 1;
    public volatile long bytesIn;
    public volatile long bytesOut;
    public volatile String serverAddress;
    /**
     * Keepalive interval in milliseconds, set by the 'k' tunnel option; the socket read timeout
     * becomes three times this.
     */
    public volatile int timeout = 5000;
  }

  public  final int        index;
  public  final VpnService service;
  public  final Stats      stats   = new Stats();
  /**
   * Must be a ThreadHandle when set, since configureTunnel casts it.
   */
  public  Handle           handle;
  public  PendingIntent    configureIntent;

  public StreamBridge codec = new StreamBridge();
  
  public OutputStream output = null;
  public InputStream  input = null;
  public FileInputStream tunInput = null;
  public FileOutputStream tunOutput = null;
  
  public Socket socket = null;

  public String host;
  public int port;

  public String user;
  public String secret;
  public String options;
  
  public boolean encrypted = true;
  
  public ChainedXorCipher cipher = new ChainedXorCipher();

  public VpnConnection(final VpnService service, final int index, final String host, final int port, final String user, final String secret, final String options) 
  {
    instance = this;
    
    this.service = service;
    this.index = index;
    
    this.host = host;
    this.port = port;
    
    this.user = user;
    this.secret = secret;
    
    this.options = options;
  }
  
  public final ParcelFileDescriptor configureTunnel(final String arguments)
  {
    final android.net.VpnService.Builder builder = service.new Builder();
    // Settings are space-separated entries of comma-separated fields whose first letter picks the
    // setting; for example "m,1400 k,10" sets MTU 1400 and a 10000 ms timeout, and unknown letters
    // are skipped.
    for (final String argument : arguments.split(" ")) {
      final String[] fields = argument.split(",");
      try {
        switch (fields[0].charAt(0))
        {
          case 'm':
            builder.setMtu(Short.parseShort(fields[1]));
            break;
  
          case 'a':
            builder.addAddress(fields[1], Integer.parseInt(fields[2]));
            break;
  
          case 'r':
            builder.addRoute(fields[1], Integer.parseInt(fields[2]));
            break;
  
          case 'd':
            builder.addDnsServer(fields[1]);
            break;
  
          case 's':
            builder.addSearchDomain(fields[1]);
            break;
            
          case 'k':
            stats.timeout = Integer.parseInt(fields[1]) * 1000;
            break;
        }
      }
      catch (final NumberFormatException ex) {
        throw new IllegalArgumentException("Bad parameter: " + argument);
      }
    }
    builder.setSession(host).setConfigureIntent(configureIntent);

    // Establishing the interface and handing it to the owning service happen under the service's
    // monitor, so other code synchronized on the service sees the connected flag and descriptor
    // change together.
    synchronized (service) {
      final ParcelFileDescriptor iface = builder.establish();
      final Handle currentHandle = handle;
      if (currentHandle != null) {
        final ThreadHandle threadHandle = (ThreadHandle) currentHandle;
        final VpnService owner = threadHandle.service;
        final Thread thread = threadHandle.thread;
        owner.connected = true;
        // Clears connectingThread only if it still holds this handle's thread, leaving a newer
        // connecting thread in place.
        owner.connectingThread.compareAndSet(thread, null);
        owner.closeInterface(new VpnService.ThreadFdPair(thread, iface));
      }
      return iface;
    }
  }

  public final ParcelFileDescriptor performHandshake(final OutputStream out, final InputStream in)
  {
    // One 16384-byte buffer carries the request and, after clear, the reply, so at most 16384
    // reply bytes are read.
    ByteBuffer buf = ByteBuffer.allocate(16384);
    
    if(encrypted) {
      final Random random = new SecureRandom();
      // In encrypted mode a random seed byte goes out unencrypted ahead of the hello and becomes
      // the cipher's encryptState.
      cipher.encryptState = (byte)random.nextInt(0xFF);
      
      buf.put(cipher.encryptState);
    }

      // For user "u", secret "s" and options "x" the request text is "CONNECT,u,s,x,;".
      String hello = "CONNECT," + user + "," + secret + ",";
      hello += options + ",;";
  
      if(encrypted) {
        final byte[] helloBytes = hello.getBytes();
        buf.put(cipher.encrypt(helloBytes, 0, helloBytes.length));
      }
      else {
        buf.put(hello.getBytes());
      }
      // flip limits the buffer to the bytes put, so remaining() is exactly the request length.
      buf.flip();
      buf.position(0);
      
      try {
        out.write(buf.array(), 0, buf.remaining());
      } catch (IOException e) {
        e.printStackTrace();
        return null;
      }
      
      buf.clear();
  
      // Polls up to 50 times every 200 ms, about 10 seconds in all. A failed read, including one
      // that hits the 10 second socket timeout, returns null, and so does a stopped service.
      for(int cnt = 0; cnt < 50; ++cnt) {
        try {
          Thread.sleep(200);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
  
        int recv = 0;
        try {
          recv = in.read(buf.array());
        } catch (IOException e) {
          e.printStackTrace();
          return null;
        }
        if(recv > 0) {
          String tunnelInfo;
          if(encrypted) {
            // The reply's first byte is the server's decryption seed, and the other recv - 1 bytes
            // are the encrypted settings text.
            cipher.decryptState = buf.array()[0];
            
            tunnelInfo = new String(cipher.decrypt(buf.array(), 1, recv - 1));
          }
          else {
            tunnelInfo = new String(buf.array(), 0, recv);
          }
  
          return configureTunnel(tunnelInfo.trim());
        }
        if (!service.started) {
          return null;
        }
      }
    
    return null;
  }
  
  @Override
  public void run()
  {
    String simpleName = VpnConnection.class.getSimpleName();
    Log.i(simpleName + "[" + index + "]", "Starting");

    InetSocketAddress serverAddress = new InetSocketAddress(host, port);
    
    ParcelFileDescriptor iface = null;
    try {
      // Create a TCP socket.
      stats.state = 2;
      service.sendStatus();
      
      // The socket is created unconnected so its SSL parameters can be set before connect.
      socket = (SSLSocket) SSLSocketFactory.getDefault().createSocket();
      // Check the server's certificate against the host name.
      SSLParameters sslParameters = ((SSLSocket)socket).getSSLParameters();
      sslParameters.setEndpointIdentificationAlgorithm("HTTPS");
      ((SSLSocket)socket).setSSLParameters(sslParameters);
      // Connect to the server.
      socket.connect(serverAddress);
      // protect keeps this socket's traffic off the VPN interface so it does not route back into
      // its own tunnel.
      service.protect(socket);

      socket.setSoTimeout(10 * 1000);
      
      ((SSLSocket)socket).startHandshake();
      // Any failure from here, including a null interface below, exits through the IOException
      // catch into the shared cleanup.
      if(socket.isClosed()) {
        stats.state = 1;
        throw new IOException();
      }

      output = socket.getOutputStream();
      input = socket.getInputStream();
      
      iface = performHandshake(output, input);
      if(iface == null) {
        stats.state = 1;
        throw new IOException();
      }
      
      // With the default 5000 ms keepalive the read timeout becomes 15000 ms.
      socket.setSoTimeout(3 * stats.timeout);
      // From a string shaped like name/ip:port this keeps only ip.
      stats.serverAddress = socket.getRemoteSocketAddress().toString().split("/")[1].split(":")[0];
      
      service.showForegroundNotification();
      
      stats.state = 3;
      stats.bytesIn = 0;
      stats.bytesOut = 0;
      service.sendStatus();

      // Both streams use the same tunnel descriptor: reads take packets leaving the device, and
      // writes deliver packets arriving from the server.
      tunInput = new FileInputStream(iface.getFileDescriptor());
      tunOutput = new FileOutputStream(iface.getFileDescriptor());
      
      // We keep forwarding packets till something goes wrong.
      final ReentrantLock controlLock = new ReentrantLock();
      
      // Only the output pump and heartbeat sender share controlLock; the input pump gets none.
      Thread inputThread = new Thread(new InputPump(this));
      Thread outputThread = new Thread(new OutputPump(this, controlLock));
      Thread heartbeatThread = new Thread(new HeartbeatSender(this, controlLock));

      inputThread.start();
      outputThread.start();
      heartbeatThread.start();
        
      inputThread.join();
      outputThread.join();
      heartbeatThread.join();
    } catch (IOException e) {
      e.printStackTrace();
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
    
    // Each close is tried separately and its failure ignored, so one failure does not skip the
    // rest; the null checks cover resources that were never opened.
    try {
      if(input != null) input.close();
    } catch (IOException e) {
    }
    try {
      if(output != null) output.close();
    } catch (IOException e) {
    }
    try {
      if(socket != null) socket.close();
    } catch (IOException e) {
    }
    
    try {
      if(tunInput != null) tunInput.close();
    } catch (IOException e) {
    }
    try {
      if(tunOutput != null) tunOutput.close();
    } catch (IOException e) {
    }
    
    try {
      if(iface != null) iface.close();
    } catch (IOException e) {
    }
    
    // These final steps run after both success and failure.
    service.stopForeground(true);
    
    service.sendStatus();
    
    service.stopVpn();
  }

}
