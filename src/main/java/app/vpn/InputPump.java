/*
 * Reads raw chunks from owner.input, decrypting them when owner.encrypted is set, and writes them
 * into the pipe of owner.codec. It then drains every whole length-prefixed frame that readFrame
 * returns and writes its payload to tunOutput. It loops while stats.state is 3; end of stream or
 * an IOException sets the state to 1 and closes input and tunInput.
 */
package app.vpn;

import java.io.IOException;
import java.io.PipedOutputStream;

public class InputPump implements Runnable {

    public final VpnConnection owner;

    public InputPump(VpnConnection owner)
    {
        this.owner = owner;
    }

    public void run()
    {
        byte[] packet = new byte[1000000];

        try {
            while(owner.stats.state == 3) {

                int bytesRead = owner.input.read(packet);
                if (bytesRead < 0) throw new IOException();
                owner.stats.bytesOut += bytesRead;
                if(bytesRead > 0) {
                    // The decrypted array is written for exactly bytesRead bytes, so the cipher
                    // must return at least that many.
                    if(owner.encrypted) {
                        ((PipedOutputStream) owner.codec.output).write(
                                owner.cipher.decrypt(packet, 0, bytesRead), 0, bytesRead
                        );
                    }
                    else {
                        ((PipedOutputStream) owner.codec.output).write(packet, 0, bytesRead);
                    }
                }

                while(true) {
                    byte[] inpacket = owner.codec.readFrame();
                    // An empty array means the next frame isn't fully buffered yet, and the
                    // remainder waits in the pipe for the next read; a zero-length frame also
                    // comes back empty and ends the drain early.
                    if(inpacket.length <= 0) break;
                    // Payloads starting with 0x00, such as HeartbeatSender frames, are consumed
                    // and dropped, and so is every frame while the service's tunnel isn't running.
                    if(inpacket.length > 0 && inpacket[0] != 0x00 && owner.service.tunnelRunning) {
                        owner.tunOutput.write(inpacket);
                    }
                }
            }
        }
        catch(IOException e) {
            e.printStackTrace();
        }
        finally {
            owner.stats.state = 1;
            try {
                owner.input.close();
                owner.tunInput.close();
            }
            catch(IOException e) {
                e.printStackTrace();
            }
        }
    }
}
