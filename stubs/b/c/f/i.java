package b.c.f;

/** Stand-in for the byte string used as a resume token, under its obfuscated name. */
public final class i {

    private final byte[] bytes;

    public i(byte[] bytes) {
        this.bytes = bytes.clone();
    }

    public boolean isEmpty() {
        return bytes.length == 0;
    }
}
