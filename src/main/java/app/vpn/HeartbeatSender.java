/*
 * Sends a fixed keep-alive frame to owner.output every stats.timeout milliseconds while
 * owner.stats.state stays 3, encrypting it when owner.encrypted is set. On any exit it sets the
 * state to 1, which stops the InputPump and OutputPump loops of the same owner the next time they
 * check it, and closes input and tunInput.
 */
package app.vpn;

import java.io.IOException;
import java.util.concurrent.locks.ReentrantLock;

public class HeartbeatSender implements Runnable {
    public final VpnConnection owner;
    public final ReentrantLock lock;
    /**
     * Holds the length header 0x00 0x01 written by writeLength and then one 0x00 payload byte;
     * InputPump drops frames whose first byte is 0x00, so these never reach the tunnel.
     */
    private final byte[] heartbeat = new byte[3];

    {
        heartbeat[2] = 0x00;
        StreamBridge.writeLength(heartbeat, 1, 0);

    }

    public HeartbeatSender(VpnConnection owner, ReentrantLock lock)
    {
        this.owner = owner;
        this.lock = lock;
    }

    public void run()
    {

        try {
            while(owner.stats.state == 3) {
                // The sleep comes before the send, so the first frame leaves one timeout after
                // start; an interrupt during the sleep ends the sender.
                Thread.sleep((long)owner.stats.timeout);
                // When OutputPump is given this same lock, holding it keeps a heartbeat from
                // landing inside a data frame on output.
                lock.lock();
                try {
                    if(owner.encrypted) {
                        owner.output.write(owner.cipher.encrypt(heartbeat, 0, heartbeat.length));
                    }
                    else {
                        owner.output.write(heartbeat);
                    }
                } finally {
                    lock.unlock();
                }
            }
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        } finally {
            owner.stats.state = 1;
            try {
                owner.input.close();
                owner.tunInput.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
