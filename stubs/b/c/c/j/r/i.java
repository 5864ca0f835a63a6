package b.c.c.j.r;

/** Stand-in for the document-store client's document under its obfuscated name. */
public class i {

    public final f a_5;
    public final n b;
    private final boolean hasPendingWrites;

    public i(f key, n version, boolean hasPendingWrites) {
        this.a_5 = key;
        this.b = version;
        this.hasPendingWrites = hasPendingWrites;
    }

    public boolean a() {
        return hasPendingWrites;
    }
}
