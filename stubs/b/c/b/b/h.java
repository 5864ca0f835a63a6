package b.c.b.b;

/** Stand-in for the document-store client's assertion under its obfuscated name. */
public final class h {

    public static void i(boolean condition, String format, Object... args) {
        if (!condition) {
            throw new IllegalStateException(String.format(format, args));
        }
    }
}
