/*
 * Reads packets from owner.tunInput into the buffer after a two-byte gap, fills the gap with the
 * big-endian length, and writes the frame to owner.output under the lock, encrypted when
 * owner.encrypted is set. It runs while stats.state is 3; an IOException or interrupt sets the
 * state to 1 and closes input and tunInput.
 */
package app.vpn;

import java.io.IOException;
import java.util.concurrent.locks.ReentrantLock;

    public class OutputPump implements Runnable {
        public final VpnConnection owner;
        public final ReentrantLock lock;

        public OutputPump(VpnConnection owner, ReentrantLock lock)
        {
            this.owner = owner;
            this.lock = lock;
        }

        public void run() {
            byte[] packet = new byte[1000000];

            try {
                while (owner.stats.state == 3) {
                    // The first 2 bytes hold the length of the payload.
                    int dataLen = owner.tunInput.read(packet, 2, packet.length - 2);
                    // A read of zero or end of stream (-1) does not end the loop; it waits 5 ms
                    // and polls again until the state changes.
                    if (dataLen <= 0) {
                        Thread.sleep(5);
                        continue;
                    }
                    owner.stats.bytesIn += dataLen;
                    // Only the low 16 bits of dataLen go into the header: a 1500-byte packet gets
                    // 0x05 0xDC, and the frame written is 1502 bytes.
                    StreamBridge.writeLength(packet, dataLen, 0);

                    // When HeartbeatSender shares this lock, its frames can't be written in the
                    // middle of a data frame.
                    lock.lock();
                    try {
                        if (owner.encrypted) {
                            // Header and payload are encrypted together, and the first dataLen + 2
                            // bytes of the result are written, so the cipher must return at least
                            // that many.
                            owner.output.write(
                                    owner.cipher.encrypt(
                                            packet,
                                            0,
                                            dataLen + 2
                                    ),
                                    0,
                                    dataLen + 2
                            );
                        } else {
                            owner.output.write(packet, 0, dataLen + 2);
                        }
                    } finally {
                        lock.unlock();
                    }
                }
            } catch (InterruptedException ignored) {
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Set on every exit path, including a silent interrupt, so the other loops of this
                // owner stop as well.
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
