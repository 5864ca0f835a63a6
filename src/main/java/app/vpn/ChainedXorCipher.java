/*
 * Keeps a separate state for each direction, so encryption and decryption each form one continuous
 * stream across calls. Both states start at zero, so the first byte passes through unchanged.
 */
package app.vpn;

/**
 * Chained XOR: every byte is XORed with the previous ciphertext byte.
 */
public class ChainedXorCipher {

    public byte encryptState = 0;
    public byte decryptState = 0;

    public byte[] decrypt(byte[] data, int offset, int length) {
        byte[] decoded = new byte[length];
        for (int i = 0; i < length; i++) {
            decoded[i] = (byte) (decryptState ^ data[i + offset]);
            // Decryption takes the incoming ciphertext byte as its next state. Example: encrypting
            // 5,3 gives 5,6, and decrypting 5,6 gives 5,3 again. Reading past offset plus length
            // of the array throws.
            decryptState = data[i + offset];
        }
        return decoded;
    }

    public byte[] encrypt(byte[] data, int offset, int length) {
        byte[] encoded = new byte[length];
        for (int i = 0; i < length; i++) {
            encoded[i] = (byte) (encryptState ^ data[i + offset]);
            encryptState = encoded[i];
        }
        return encoded;
    }
}
